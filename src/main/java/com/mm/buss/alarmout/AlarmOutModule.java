/*
 * Routes four public calls through one private AsyncTask, IOTask, which either reads all states of
 * an IO kind or writes given ones: a null array means read and a non-null one means write. A read
 * asks the SDK twice, first with no buffer to learn the count, then with an array of that many new
 * structs to fill. onPostExecute picks the callback by IO kind and direction and hands over the
 * states, or an empty array when none of the matching type are held.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * The device's alarm outputs: their on/off states and their trigger modes (2 auto, 1 manual,
 * 0 off), read and switched in the background. Results (0 = OK) with the states go to the one
 * registered callback on the UI thread.
 */
public class AlarmOutModule {
    /** IO kinds of QueryIOControlState and IOControl. */
    public static final int IOTYPE_ALARMOUTPUT = 2;
    /**
     * These values go straight to the SDK as the IO type, and they also choose whether IOTask
     * builds ALARM_CONTROL or TRIGGER_MODE_CONTROL arrays.
     */
    public static final int IOTYPE_ALARM_TRIGGER_MODE = 3;

    private static AlarmOutModule mModule;
    private AlarmOutCallBack mCallback;

    public static AlarmOutModule instance() {
        if (mModule == null) {
            mModule = new AlarmOutModule();
        }
        return mModule;
    }

    public void setCallback(AlarmOutCallBack callback) {
        mCallback = callback;
    }

    public void queryStates(Device device) {
        // A null array makes the task read.
        new IOTask(device, IOTYPE_ALARMOUTPUT, null).execute();
    }

    public void queryAlarmOutMode(Device device) {
        new IOTask(device, IOTYPE_ALARM_TRIGGER_MODE, null).execute();
    }

    /** Sets every output to the state given for it; the callback gets the states sent. */
    public void ioControl(Device device, ALARM_CONTROL[] controls) {
        new IOTask(device, IOTYPE_ALARMOUTPUT, controls).execute();
    }

    public void setAlarmTriggerMode(Device device, TRIGGER_MODE_CONTROL[] modes) {
        new IOTask(device, IOTYPE_ALARM_TRIGGER_MODE, modes).execute();
    }

    /** Reads all states of one IO kind, or with states given, sets them. */
    private class IOTask extends BaseTask {
        private final int mType;
        private final boolean mIsSet;
        /**
         * Holds the caller's array for a write, or the array that the second query fills for a
         * read; it is set on the background thread and read on the UI thread afterwards.
         */
        private Object[] mStates;

        IOTask(Device device, int type, Object[] states) {
            mLoginDevice = device;
            mType = type;
            // Read or write is fixed by whether an array was given; an empty non-null array still
            // counts as a write.
            mIsSet = states != null;
            mStates = states;
        }

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            if (mIsSet) {
                return INetSDK.IOControl(loginHandle.handle, mType, mStates, 5000) ? 0 : INetSDK.GetLastError();
            }
            Integer count = new Integer(0);
            // This first call passes no buffer; the count it reports sizes the array for the
            // second call.
            if (!INetSDK.QueryIOControlState(loginHandle.handle, mType, null, count, 5000)) {
                return INetSDK.GetLastError();
            }
            // Every slot gets a new struct before the second query; a count of zero gives an empty
            // array.
            mStates = newStates(count.intValue());
            count = new Integer(0);
            if (!INetSDK.QueryIOControlState(loginHandle.handle, mType, mStates, count, 5000)) {
                return INetSDK.GetLastError();
            }
            return 0;
        }

        private Object[] newStates(int count) {
            Object[] states;
            // Any type other than IOTYPE_ALARMOUTPUT falls into the trigger-mode branch.
            if (mType == IOTYPE_ALARMOUTPUT) {
                states = new ALARM_CONTROL[count];
                for (int i = 0; i < count; i++) {
                    states[i] = new ALARM_CONTROL();
                }
            } else {
                states = new TRIGGER_MODE_CONTROL[count];
                for (int i = 0; i < count; i++) {
                    states[i] = new TRIGGER_MODE_CONTROL();
                }
            }
            return states;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback == null) {
                // With no callback registered, the result is dropped.
                return;
            }
            if (mType == IOTYPE_ALARMOUTPUT) {
                // When login or the first query failed on a read, mStates is still null and the
                // callback gets an empty array; a write always hands back the caller's own array,
                // even on failure.
                ALARM_CONTROL[] states = mStates instanceof ALARM_CONTROL[]
                        ? (ALARM_CONTROL[]) mStates : new ALARM_CONTROL[0];
                if (mIsSet) {
                    mCallback.onIOContril(result, states);
                } else {
                    mCallback.onQueryStates(result, states);
                }
            } else {
                TRIGGER_MODE_CONTROL[] modes = mStates instanceof TRIGGER_MODE_CONTROL[]
                        ? (TRIGGER_MODE_CONTROL[]) mStates : new TRIGGER_MODE_CONTROL[0];
                if (mIsSet) {
                    mCallback.onSetAlarmTriggerMode(result, modes);
                } else {
                    mCallback.onQueryAlarmTriggerMode(result, modes);
                }
            }
        }
    }

    public interface AlarmOutCallBack {
        void onQueryStates(int result, ALARM_CONTROL[] states);

        void onIOContril(int result, ALARM_CONTROL[] states);

        void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes);

        void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes);
    }
}
