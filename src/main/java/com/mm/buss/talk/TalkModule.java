package com.mm.buss.talk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

/**
 * Talk with a device (a channel window, the whole device or a door station): logs in, opens the
 * app's talker and keeps the login until the talk stops. A door-station talk (mIsVTO with a call
 * id) answers that call on the device, to the target channel where one is set, with the call-state
 * callback; a stop with mIsDisConnect hangs the call up. Results go to the one registered
 * callback on the UI thread: 0 OK, -3 the device could not be reached or has no such call ringing,
 * -4 a talk is already open, -1 the talker failed (its code in TalkOutParam).
 */
public class TalkModule {
    public static final int RESULT_DEVICE_ERROR = -3;
    public static final int RESULT_ALREADY_OPEN = -4;
    public static final int RESULT_TALKER_ERROR = -1;
    /** Stop result when no talk was open; it is not reported. */
    private static final int NO_TALK = Integer.MIN_VALUE;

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

    /** Clears the callback only if it is still the given one. */
    public void removeCallback(TalkCallBack callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    /** Id of the device talked with, -1 without a talk. */
    public int getDeviceId() {
        Device device = mTalkDevice;
        return device != null ? device.getId() : -1;
    }

    public void startTalk(IN_StartTalkParam param) {
        new TalkTask(null, param).execute();
    }

    public void stopTalk(IN_StopTalkParam param) {
        new TalkTask(param, null).execute();
    }

    /** Ends the talk going on and opens one with device. */
    public void stopAndStartTalk(Device device, int index) {
        IN_StartTalkParam param = new IN_StartTalkParam();
        param.mLoginDevice = device;
        param.mIndex = index;
        new TalkTask(new IN_StopTalkParam(), param).execute();
    }

    private class TalkTask extends AsyncTask<String, Integer, Integer> {
        private final IN_StopTalkParam mStopParam;
        private final IN_StartTalkParam mStartParam;
        private int mStopResult;
        private final TalkOutParam mOut = new TalkOutParam();

        TalkTask(IN_StopTalkParam stop, IN_StartTalkParam start) {
            mStopParam = stop;
            mStartParam = start;
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (mStopParam != null) {
                mStopResult = stop();
            }
            return mStartParam != null ? start() : 0;
        }

        private int stop() {
            Device device = mTalkDevice;
            if (device == null) {
                return NO_TALK;
            }
            if (mStopParam.mIsVTO && mStopParam.mIsDisConnect && mStopParam.mCallId != null) {
                LoginHandle hangUpHandle = LoginModule.instance().getLoginHandle(device);
                INetSDK.HangUpVTPCall(hangUpHandle.handle, mStopParam.mCallId);
                if (hangUpHandle.handle != 0) {
                    LoginManager.instance().release(String.valueOf(device.getId()));
                }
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
            Device device = mStartParam.mLoginDevice;
            LoginHandle loginHandle = device != null
                    ? LoginModule.instance().getLoginHandle(device) : new LoginHandle();
            if (loginHandle.handle == 0) {
                mOut.errorCode = loginHandle.errorCode;
                return RESULT_DEVICE_ERROR;
            }
            int result = TalkServer.instance().startTalk(device.getUserName());
            if (result != 0) {
                LoginManager.instance().release(String.valueOf(device.getId()));
                mOut.errorCode = result;
                return RESULT_TALKER_ERROR;
            }
            if (mStartParam.mIsVTO && mStartParam.mCallID != null && !INetSDK.AnswerVTPCall(loginHandle.handle,
                    mStartParam.mCallID, mStartParam.mTalkWithChannel ? mStartParam.mTargetID : null,
                    mStartParam.mCallStateCallBack)) {
                TalkServer.instance().stopTalk();
                LoginManager.instance().release(String.valueOf(device.getId()));
                mOut.errorCode = INetSDK.GetLastError();
                return RESULT_DEVICE_ERROR;
            }
            mTalkDevice = device;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback == null) {
                return;
            }
            // the door live view stops the talk before each play: a result would drop the call it answers
            if (mStopParam != null && mStopResult != NO_TALK) {
                mCallback.onStopTalkResult(mStopResult);
            }
            if (mStartParam != null) {
                Device device = mStartParam.mLoginDevice;
                mCallback.onStartTalkResult(result, mStartParam.mIndex, device != null ? device.getId() : -1, mOut);
            }
        }
    }

    public interface TalkCallBack {
        /** index: the window talked from, -1 for the whole device. */
        void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam);

        void onStopTalkResult(int result);
    }
}
