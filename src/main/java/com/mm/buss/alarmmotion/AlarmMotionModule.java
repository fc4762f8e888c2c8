/*
 * Holds one module for the whole process, whose methods each start a ConfigTask for a channel's
 * "Alarm" config, either reading into a new CFG_ALARMIN_INFO or writing the given one. Each task
 * reports through whatever callback is registered when it finishes, not when it starts, so
 * replacing the callback while a task runs sends its result to the new one.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * The alarm-input config ("Alarm") of a channel, read with the device's alarm in and out counts.
 * Results go to the one registered callback on the UI thread.
 */
public class AlarmMotionModule {
    public static final String CFG_CMD_ALARM = "Alarm";

    private static AlarmMotionModule mModule;
    private AlarmMotionCallBack mCallback;

    public static AlarmMotionModule instance() {
        if (mModule == null) {
            mModule = new AlarmMotionModule();
        }
        return mModule;
    }

    public void setCallback(AlarmMotionCallBack callback) {
        mCallback = callback;
    }

    public void getAlarmMotionInfoAsync(Device device, int channel) {
        new ConfigTask(device, channel, CFG_CMD_ALARM, new CFG_ALARMIN_INFO(), false) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    // Besides the config, a read passes on the login handle and its alarm-in and
                    // alarm-out counts; mConfig is cast back to the struct type this call created.
                    mCallback.onGetAlarmInfoConfig(result, mLoginHandle, mLoginHandle.alarmInNumber,
                            mLoginHandle.alarmOutNumber, (CFG_ALARMIN_INFO) mConfig);
                }
            }
        }.execute();
    }

    public void setAlarmMotionInfoAsync(Device device, int channel, CFG_ALARMIN_INFO alarmInfo) {
        // true makes the task write alarmInfo; only the result code reaches the callback.
        new ConfigTask(device, channel, CFG_CMD_ALARM, alarmInfo, true) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.onSetAlarmInfoConfig(result);
                }
            }
        }.execute();
    }

    public interface AlarmMotionCallBack {
        void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
                CFG_ALARMIN_INFO alarmInfo);

        void onSetAlarmInfoConfig(int result);
    }
}
