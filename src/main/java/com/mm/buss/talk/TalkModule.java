package com.mm.buss.talk;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

/**
 * Talk with a device (a channel window, the whole device or a door station): logs in, opens the
 * app's talker and keeps the login until the talk stops. Results go to the one registered
 * callback on the UI thread: 0 OK, -3 the device could not be reached, -4 a talk is already open,
 * -1 the talker failed (its code in TalkOutParam).
 */
public class TalkModule {
    public static final int RESULT_DEVICE_ERROR = -3;
    public static final int RESULT_ALREADY_OPEN = -4;
    public static final int RESULT_TALKER_ERROR = -1;

    private static TalkModule mModule;
    private TalkCallBack mCallback;
    /** The device talked with, or null. */
    private volatile Device mTalkDevice;

    public static synchronized TalkModule instance() {
        if (mModule == null) {
            mModule = new TalkModule();
        }
        return mModule;
    }

    public void setCallback(TalkCallBack callback) {
        mCallback = callback;
    }

    /** Id of the device talked with, -1 without a talk. */
    public int getDeviceId() {
        Device device = mTalkDevice;
        return device != null ? device.getId() : -1;
    }

    public void startTalk(IN_StartTalkParam param) {
        new TalkTask(false, true, param.mLoginDevice, param.mIndex).execute();
    }

    public void stopTalk(IN_StopTalkParam param) {
        new TalkTask(true, false, null, 0).execute();
    }

    /** Ends the talk going on and opens one with device. */
    public void stopAndStartTalk(Device device, int index) {
        new TalkTask(true, true, device, index).execute();
    }

    private class TalkTask extends AsyncTask<String, Integer, Integer> {
        private final boolean mDoStop;
        private final boolean mDoStart;
        private final Device mStart;
        private final int mIndex;
        private int mStopResult;
        private final TalkOutParam mOut = new TalkOutParam();

        TalkTask(boolean stop, boolean start, Device device, int index) {
            mDoStop = stop;
            mDoStart = start;
            mStart = device;
            mIndex = index;
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (mDoStop) {
                mStopResult = stop();
            }
            return mDoStart ? start() : 0;
        }

        private int stop() {
            Device device = mTalkDevice;
            if (device == null) {
                return -1;
            }
            int result = TalkServer.instance().stopTalk();
            mTalkDevice = null;
            LoginManager.instance().release(String.valueOf(device.getId()));
            return result;
        }

        private int start() {
            if (mTalkDevice != null) {
                mOut.errorCode = TalkServer.TALK_SESSION_EXISTS;
                return RESULT_ALREADY_OPEN;
            }
            LoginHandle loginHandle = mStart != null
                    ? LoginModule.instance().getLoginHandle(mStart) : new LoginHandle();
            if (loginHandle.handle == 0) {
                mOut.errorCode = loginHandle.errorCode;
                return RESULT_DEVICE_ERROR;
            }
            int result = TalkServer.instance().startTalk(mStart.getUserName());
            if (result != 0) {
                LoginManager.instance().release(String.valueOf(mStart.getId()));
                mOut.errorCode = result;
                return RESULT_TALKER_ERROR;
            }
            mTalkDevice = mStart;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback == null) {
                return;
            }
            if (mDoStop) {
                mCallback.onStopTalkResult(mStopResult);
            }
            if (mDoStart) {
                mCallback.onStartTalkResult(result, mIndex, mStart != null ? mStart.getId() : -1, mOut);
            }
        }
    }

    public interface TalkCallBack {
        /** index: the window talked from, -1 for the whole device. */
        void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam);

        void onStopTalkResult(int result);
    }
}
