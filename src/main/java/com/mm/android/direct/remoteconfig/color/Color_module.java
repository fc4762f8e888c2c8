/*
 * Holds one channel's video colour config. getColorConfig remembers the device and channel and
 * asks ColorModule to fill mVideoColor. getVideoColor, resert and setColorConfig then work on that
 * same object, using only its first colour entry. getColorConfig must run first, because the other
 * methods read mVideoColor and the stored device.
 */
package com.mm.android.direct.remoteconfig.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

public class Color_module {

    private Device mDevice = null;
    private int mChannelNum = 0;

    public AV_CFG_ChannelVideoColor mVideoColor;

    public void getColorConfig(Device device, int channelNum) {
        mDevice = device;
        mChannelNum = channelNum;

        // The object is created only once and then reused by later fetches.
        if (mVideoColor == null) {
            mVideoColor = new AV_CFG_ChannelVideoColor();
        }
        ColorModule.instance().getColorConfig(device, channelNum, mVideoColor);
    }

    /**
     * Sets brightness, contrast, hue and saturation to 50 each, then writes them straight to the
     * stored device and channel.
     */
    public void resert(){
        AV_CFG_VideoColor color = mVideoColor.stuColor[0];
        color.nBrightness = 50;
        color.nContrast = 50;
        color.nHue = 50;
        color.nSaturation = 50;
        setColorConfig();
    }

    public void  setColorConfig (){
        ColorModule.instance().setColorConfig(mDevice, mChannelNum, mVideoColor);
    }


    public AV_CFG_VideoColor getVideoColor(){
        return mVideoColor.stuColor[0];
    }


}
