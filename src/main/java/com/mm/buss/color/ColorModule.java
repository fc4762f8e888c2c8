package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Reads and writes the video colour (brightness, contrast, hue, saturation) of one channel. A read
 * fills the caller's AV_CFG_ChannelVideoColor in place; results (0 = OK) go to the one registered
 * callback on the UI thread.
 */
public class ColorModule {
    public static final String CFG_CMD_VIDEOCOLOR = "VideoColor";

    private static ColorModule mModule;
    private ColorCallBack mCallback;

    public static ColorModule instance() {
        if (mModule == null) {
            mModule = new ColorModule();
        }
        return mModule;
    }

    public void setCallback(ColorCallBack callback) {
        mCallback = callback;
    }

    public void getColorConfig(Device device, final int channel, final AV_CFG_ChannelVideoColor color) {
        new ConfigTask(device, channel, CFG_CMD_VIDEOCOLOR, color, false) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.onGetColorConfig(result);
                }
            }
        }.execute();
    }

    public void setColorConfig(Device device, int channel, AV_CFG_ChannelVideoColor color) {
        new ConfigTask(device, channel, CFG_CMD_VIDEOCOLOR, color, true) {
            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.onSetColorConfig(result);
                }
            }
        }.execute();
    }

    public interface ColorCallBack {
        void onGetColorConfig(int result);

        void onSetColorConfig(int result);
    }
}
