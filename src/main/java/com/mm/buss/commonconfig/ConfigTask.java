package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Logs in and reads one named config of a channel into config, or writes config there. The
 * result is 0 or the error code; mLoginHandle keeps the login for the result.
 */
public class ConfigTask extends BaseTask {
    protected final int mChannel;
    protected final String mCommand;
    protected final Object mConfig;
    private final boolean mIsSet;
    protected LoginHandle mLoginHandle = new LoginHandle();

    public ConfigTask(Device device, int channel, String command, Object config, boolean isSet) {
        mLoginDevice = device;
        mChannel = channel;
        mCommand = command;
        mConfig = config;
        mIsSet = isSet;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        mLoginHandle = loginHandle;
        if (mIsSet) {
            return setConfig(loginHandle.handle, mChannel, mCommand, mConfig);
        }
        return getConfig(loginHandle.handle, mChannel, mCommand, mConfig);
    }

    /** Reads config by name into config; returns 0 or the error code. */
    public static int getConfig(long loginId, int channel, String command, Object config) {
        IN_GetNewDevConfig in = new IN_GetNewDevConfig();
        in.nChannelID = channel;
        in.nStrCommand = command;
        OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
        out.outData = config;
        return ConfigManager.instance().getNewDevConfig(loginId, in, out) ? 0 : ConfigManager.errorOf(out.nErrorCode);
    }

    public static int setConfig(long loginId, int channel, String command, Object config) {
        IN_SetNewDevConfig in = new IN_SetNewDevConfig();
        in.nChannelID = channel;
        in.nCommand = command;
        in.nCommandObject = config;
        OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
        return ConfigManager.instance().setNewDevConfig(loginId, in, out) ? 0 : ConfigManager.errorOf(out.nErrorCode);
    }
}
