/*
 * Reads, checks and writes a channel's encode config in background tasks and reports each outcome
 * to the one registered callback. GetTask covers three cases: a plain read, a read that also
 * collects channel names, and a check that skips the read and clamps the caller's edited config.
 * All three also read the video standard and derive the capabilities from the config with
 * LocalConfigCapUtil. SetTask writes the config and then, when a name is given, the channel name.
 * The withNames flag and a null name pick which callback method fires.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

/**
 * Encode config ("Encode") of a channel with the capabilities that go with it: read, checked
 * against the capabilities after an edit, and written, with or without the channel name. Results
 * go to the one registered callback on the UI thread.
 */
public class EncodeConfigModule {
    public static final String CFG_CMD_ENCODE = "Encode";

    private static EncodeConfigModule mModule;
    /**
     * One slot shared by every task: results go to whatever callback is set when each task
     * finishes, and are dropped when none is.
     */
    private EncodeCallback mCallback;

    public static EncodeConfigModule instance() {
        if (mModule == null) {
            mModule = new EncodeConfigModule();
        }
        return mModule;
    }

    public void setCallback(EncodeCallback callback) {
        mCallback = callback;
    }

    public void getEncodeConfig(Device device, int channel) {
        new GetTask(device, channel, new CFG_ENCODE_INFO(), true, false).execute();
    }

    /** As getEncodeConfig, with the names of all the device's channels. */
    public void getEncodeConfigEX(Device device, int channel) {
        new GetTask(device, channel, new CFG_ENCODE_INFO(), true, true).execute();
    }

    /**
     * Checks an edited config against the capabilities: frame rate and bit rate are brought into
     * range, and the config comes back with the capabilities through onGetEncodeConfigResult.
     */
    public void getEncodeCaps(Device device, int channel, CFG_ENCODE_INFO info) {
        new GetTask(device, channel, info, false, false).execute();
    }

    public void setEncodeConfig(Device device, int channel, CFG_ENCODE_INFO info) {
        new SetTask(device, channel, info, null).execute();
    }

    /** Writes the config and then the channel name. */
    public void setEncodeConfigEX(Device device, int channel, CFG_ENCODE_INFO info, String name) {
        new SetTask(device, channel, info, name).execute();
    }

    private class GetTask extends ConfigTask {
        /**
         * False means the caller's config is used as given and then clamped; true means it is read
         * from the device first.
         */
        private final boolean mRead;
        private final boolean mWithNames;
        /**
         * Assigned only when every step succeeded, so callbacks get null caps with any non-zero
         * result.
         */
        private EncodeCapabilities mCaps;
        private final VideoStandar mStandard = new VideoStandar();
        private final ArrayList<String> mNames = new ArrayList<String>();

        GetTask(Device device, int channel, CFG_ENCODE_INFO info, boolean read, boolean withNames) {
            super(device, channel, CFG_CMD_ENCODE, info, false);
            mRead = read;
            mWithNames = withNames;
        }

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            mLoginHandle = loginHandle;
            CFG_ENCODE_INFO info = (CFG_ENCODE_INFO) mConfig;
            // Steps run in order and stop at the first non-zero code: config, then standard, then
            // names; skipping the read yields 0, so the check path starts at the standard.
            int result = mRead ? getConfig(loginHandle.handle, mChannel, CFG_CMD_ENCODE, info) : 0;
            if (result == 0) {
                result = queryVideoStandard(loginHandle.handle, mStandard);
            }
            if (result == 0 && mWithNames) {
                result = ChannelNameModule.instance().getChannelNames(loginHandle, -1, mNames);
            }
            if (result == 0) {
                // Caps come from the config's own stream settings, so on the check path BitRateMax
                // reflects the edited resolution and frame rate as they stand before clamping.
                mCaps = LocalConfigCapUtil.getEncodeCaps(info, mStandard.videoStandar);
                if (!mRead) {
                    // Clamping happens only on the check path; a freshly read config is handed
                    // back untouched.
                    fitToCaps(info.stuMainStream, mCaps.mainFormat);
                    fitToCaps(info.stuExtraStream, mCaps.extraFormat);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback == null) {
                return;
            }
            if (mWithNames) {
                // mConfig is the object created in getEncodeConfig or passed to getEncodeCaps, so
                // the callback sees it filled or clamped in place.
                mCallback.onGetEncodeConfigEXResult(result, (CFG_ENCODE_INFO) mConfig, mCaps, mStandard, mNames);
            } else {
                mCallback.onGetEncodeConfigResult(result, (CFG_ENCODE_INFO) mConfig, mCaps, mStandard);
            }
        }
    }

    private class SetTask extends BaseTask {
        private final int mChannel;
        private final CFG_ENCODE_INFO mInfo;
        private final String mName;

        SetTask(Device device, int channel, CFG_ENCODE_INFO info, String name) {
            mLoginDevice = device;
            mChannel = channel;
            mInfo = info;
            mName = name;
        }

        @Override
        protected Integer doTask(LoginHandle loginHandle, String... params) {
            // The name is written only after the config write succeeded; if the name write then
            // fails, the config is already stored and the result is the name's error.
            int result = ConfigTask.setConfig(loginHandle.handle, mChannel, CFG_CMD_ENCODE, mInfo);
            if (result == 0 && mName != null) {
                result = ChannelNameModule.instance().setChannelName(loginHandle, mChannel, mName);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback == null) {
                return;
            }
            // The presence of a name, not the outcome, selects the EX callback, so
            // setEncodeConfigEX with a null name reports through onSetEncodeConfigResult.
            if (mName != null) {
                mCallback.onSetEncodeConfigEXResult(result);
            } else {
                mCallback.onSetEncodeConfigResult(result);
            }
        }
    }

    /** Reads the device's video standard (0 PAL, 1 NTSC) from its system attributes. */
    private static int queryVideoStandard(long loginId, VideoStandar standard) {
        IN_GetDevConfig in = new IN_GetDevConfig();
        in.nCommand = 1;
        in.nChannelID = 0;
        OUT_GetDevConfig out = new OUT_GetDevConfig();
        SDKDEV_SYSTEM_ATTR_CFG attr = new SDKDEV_SYSTEM_ATTR_CFG();
        out.outData = new Object[]{attr};
        // Asks for command 1 on channel 0 into a one-element array holding the system attributes;
        // a failure with no error code becomes -1 so it never reads as success.
        if (!ConfigManager.instance().getDevConfig(loginId, in, out)) {
            return out.nErrorCode != 0 ? out.nErrorCode : -1;
        }
        // Copied only after success, so the caller's value is left as it was on failure.
        standard.videoStandar = attr.byVideoStandard;
        return 0;
    }

    /**
     * Pairs streams and options by index, so options must be at least as long as streams;
     * getEncodeCaps builds one option per stream. Frame rate is only capped from above; bit rate
     * is clamped into the range from BitRateMin to BitRateMax.
     */
    private static void fitToCaps(CFG_VIDEOENC_OPT[] streams, EncodeCapOption[] options) {
        for (int i = 0; i < streams.length; i++) {
            CFG_VIDEO_FORMAT format = streams[i].stuVideoFormat;
            format.nFrameRate = Math.min(format.nFrameRate, options[i].FPSMax);
            // Example: with FPSMax 25, BitRateMin 32 and BitRateMax 6328, a stream set to 30 fps
            // and 8192 kbps becomes 25 fps and 6328 kbps, and one at 16 kbps is raised to 32.
            format.nBitRate = Math.max(options[i].BitRateMin, Math.min(format.nBitRate, options[i].BitRateMax));
        }
    }

    public interface EncodeCallback {
        /**
         * On a non-zero result caps is null.
         */
        void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps,
                VideoStandar videoStandard);

        void onSetEncodeConfigResult(int result);

        void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO info, EncodeCapabilities caps,
                VideoStandar videoStandard, ArrayList<String> names);

        void onSetEncodeConfigEXResult(int result);
    }
}
