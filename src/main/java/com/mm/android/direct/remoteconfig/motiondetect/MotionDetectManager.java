/*
 * A single shared instance that forwards asynchronous get and set of motion-detect config to
 * MotionDetectModule. It also offers setters that change one CFG_MOTION_INFO in place, and each
 * setter does nothing when the config is null. Region and sensitivity writes go to stuRegion[0]
 * when abDetectRegion is set, and to the top-level fields otherwise.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Device;

public class MotionDetectManager {

	private static MotionDetectManager mManager;

	private MotionDetectManager() {

	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static MotionDetectManager instance() {
		if (mManager == null) {
			mManager = new MotionDetectManager();
		}
		return mManager;
	}
	
	public void getMotionDetectConfig(Device device, int channel, GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
		MotionDetectModule.instance().getMotionDetectAsync(device, channel, listener);
	} 
	
	public void setMotionDetectConfig(Device device, int channel, CFG_MOTION_INFO config, SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
		MotionDetectModule.instance().setMotionDetectAsync(device, channel, config, listener);
	} 
	
	public void setMotionDetectEnable(CFG_MOTION_INFO config, boolean enable) {
		if(null != config){
			config.bEnable = enable;
		}
	} 
	
	public void setTimeSetion(CFG_MOTION_INFO config, CFG_TIME_SECTION[][] timesetion) {
		if(null != config){
			config.stuTimeSection = timesetion;
		}
	}
	
	/**
	 * Always writes a full 32 by 32 block, copying cells of region where they exist and zeroing
	 * the rest. For example, an 18 by 22 region fills rows 0–17, columns 0–21, and clears columns
	 * 22–31 and rows 18–31. Rows or columns beyond 32 are dropped. region must be non-null, and
	 * the target array must be at least 32 by 32.
	 */
	public void setRegion(CFG_MOTION_INFO config, byte[][] region) {
		if(null != config){
			byte [][] desRegion;
			if(config.abDetectRegion){
				desRegion = config.stuRegion[0].byRegion;
			}else{
				desRegion = config.byRegion;
			}
			for (int i = 0; i < 32; i++) {
				if (i < region.length) {
					for (int j = 0; j < 32; j++) {
						if (j < region[i].length) {
							desRegion[i][j] = region[i][j];
						} else {
							desRegion[i][j] = 0;
						}
					}
				} else {
					for (int j = 0; j < 32; j++) {
						desRegion[i][j] = 0;
					}
				}
			}
		}
	}
	
	public void setDejitterLatch(CFG_MOTION_INFO config, int dejitterTime) {
		if(null != config){
			config.stuEventHandler.nEventLatch = dejitterTime;
		}
	}
	
	/**
	 * Sensitivity follows the same abDetectRegion choice as setRegion, so it lands next to the
	 * grid in use.
	 */
	public void setLevel(CFG_MOTION_INFO config, int level) {
		if(null != config){
			if(config.abDetectRegion){
				config.stuRegion[0].nSenseLevel = level;
			}else{
				config.nSenseLevel = level;
			}
		}
	}
	
	public void setFlashLightEnable(CFG_MOTION_INFO config, boolean enable) {
		if(null != config){
			config.stuEventHandler.bFlashEnable = enable;
		}
	}
	
	public void setFlashLatch(CFG_MOTION_INFO config, int flashTime) {
		if(null != config){
			config.stuEventHandler.nFlashLatch = flashTime;
		}
	}
	
	public void setRecordEnable(CFG_MOTION_INFO config, boolean enable) {
		if(null != config){
			config.stuEventHandler.bRecordEnable = enable;
		}
	}
	
	/**
	 * Converts the channel list into bits in dwRecordMask and sets abRecordMask so the mask is
	 * marked as present in the config.
	 */
	public void setRecordMask(CFG_MOTION_INFO config, int[] userfulChannel) {
		if(null != config){
			StringUtility.intArrayToMask(userfulChannel,config.stuEventHandler.dwRecordMask);
			config.stuEventHandler.abRecordMask = true;
		}
	}
	
	public void setRecordLatch(CFG_MOTION_INFO config, int recordLatch) {
		if(null != config){
			config.stuEventHandler.nRecordLatch = recordLatch;
		}
	}
	
	public void setAlarmEnable(CFG_MOTION_INFO config, boolean enable) {
		if(null != config){
			config.stuEventHandler.bAlarmOutEn = enable;
		}
	}
	
	/**
	 * Same pattern as setRecordMask, applied to the alarm-out mask and its presence flag.
	 */
	public void setAlarmOutMask(CFG_MOTION_INFO config, int[] userfulChannel) {
		if(null != config){
			StringUtility.intArrayToMask(userfulChannel,config.stuEventHandler.dwAlarmOutMask);
			config.stuEventHandler.abAlarmOutMask = true;
		}
	}
	
	public void setAlarmOutLatch(CFG_MOTION_INFO config, int alarmOutLatch) {
		if(null != config){
			config.stuEventHandler.nAlarmOutLatch = alarmOutLatch;
		}
	}
	
	public void setSnapEnable(CFG_MOTION_INFO config, boolean enable) {
		if(null != config){
			config.stuEventHandler.bSnapshotEn = enable;
		}
	}
	
}
