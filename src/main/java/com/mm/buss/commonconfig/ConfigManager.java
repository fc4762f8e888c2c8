package com.mm.buss.commonconfig;

import com.mm.db.Device;

/**
 * The synchronous config calls of com.mm.android.direct.commonconfig.ConfigManager, plus their
 * asynchronous forms: each logs in to the device, reads or writes one named config and hands the
 * result (0 = OK, else the error code) to the one registered callback on the UI thread.
 */
public class ConfigManager extends com.mm.android.direct.commonconfig.ConfigManager {

    private static ConfigManager mConfigManager;
    private ConfigCallback mCallback;

    public static ConfigManager instance() {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager();
        }
        return mConfigManager;
    }

    /**
     * One callback slot: results go to the callback registered when they arrive.
     */
    public void setCallback(ConfigCallback callback) {
        mCallback = callback;
    }

    /**
     * Reads the config named command of channel into config, which the callback gets back.
     */
    public void getNewDevConfigAsync(Device device, final int channel, String command, final Object config) {
        new ConfigTask(device, channel, command, config, false) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.onGetNewDevConfigResult(result, channel, config);
                }
            }
        }.execute();
    }

    public void setNewDevConfigAsync(Device device, int channel, String command, Object config) {
        new ConfigTask(device, channel, command, config, true) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.OnSetNewDevConfigResult(result);
                }
            }
        }.execute();
    }

    /** A failure never reads as 0 (success), even when the SDK kept no error. */
    static int errorOf(int errorCode) {
        return errorCode != 0 ? errorCode : -1;
    }

    public interface ConfigCallback {
        void onGetNewDevConfigResult(int result, int channel, Object config);

        void OnSetNewDevConfigResult(int result);

        void OnQueryNewSystemInfoResult(int result, int channel, Object info);

        void OnQueryIOControlResult(int result, int channel, Object info);
    }
}
