/*
 * Holds one channel's video colour settings for a device. getColorConfig records the device and
 * channel and fills a reused AV_CFG_ChannelVideoColor through ColorModule. getVideoColor, resert
 * and setColorConfig then work on that same object, so getColorConfig must run first or
 * mVideoColor is null.
 */
package com.mm.android.direct.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

public class Color_module {

	private Device mDevice;
	private int mChannelNum;
	public AV_CFG_ChannelVideoColor mVideoColor;
	
	public void getColorConfig(Device device,int channelNum) {
		this.mDevice = device;
		this.mChannelNum = channelNum;
		if (mVideoColor == null) {
			mVideoColor = new AV_CFG_ChannelVideoColor();
		}
		ColorModule.instance().getColorConfig(device, channelNum, mVideoColor);
	}

	public void resert() {
		// Only the first stuColor entry is reset: its four values each become 50 and the whole
		// structure is sent back.
		AV_CFG_VideoColor color = mVideoColor.stuColor[0];
		color.nBrightness = 50;
		color.nContrast = 50;
		color.nHue = 50;
		color.nSaturation = 50;
		setColorConfig();
	}

	public void setColorConfig() {
		ColorModule.instance().setColorConfig(mDevice, mChannelNum, mVideoColor);
	}
	
	public AV_CFG_VideoColor getVideoColor(){
		return mVideoColor.stuColor[0];
	}
}
