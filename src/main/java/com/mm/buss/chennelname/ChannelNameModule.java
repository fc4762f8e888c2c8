package com.mm.buss.chennelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.buss.oem.OEMMoudle;
import com.mm.logic.utility.StringUtility;

import java.util.List;
import java.util.Locale;

/**
 * Channel names ("ChannelTitle" config) of a logged-in device. Runs on the caller's thread.
 */
public class ChannelNameModule {
    public static final String CFG_CMD_CHANNELTITLE = "ChannelTitle";

    private static ChannelNameModule mModule;

    public static ChannelNameModule instance() {
        if (mModule == null) {
            mModule = new ChannelNameModule();
        }
        return mModule;
    }

    /**
     * Adds the name of channel, or with -1 the names of all the device's channels, to names.
     * Returns 0, or the error of the first channel that could not be read.
     */
    public int getChannelNames(LoginHandle loginHandle, int channel, List<String> names) {
        int first = channel == -1 ? 0 : channel;
        int last = channel == -1 ? loginHandle.channelNumber - 1 : channel;
        for (int i = first; i <= last; i++) {
            AV_CFG_ChannelName name = new AV_CFG_ChannelName();
            int result = ConfigTask.getConfig(loginHandle.handle, i, CFG_CMD_CHANNELTITLE, name);
            if (result != 0) {
                return result;
            }
            String text = StringUtility.byteArray2String(name.szName);
            // a channel the device gives no name gets the app's default one, as at login
            names.add(text.isEmpty()
                    ? String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1) : text);
        }
        return 0;
    }

    public int setChannelName(LoginHandle loginHandle, int channel, String name) {
        AV_CFG_ChannelName cfg = new AV_CFG_ChannelName();
        StringUtility.StringToByteArray(name, "UTF-8", cfg.szName);
        return ConfigTask.setConfig(loginHandle.handle, channel, CFG_CMD_CHANNELTITLE, cfg);
    }
}
