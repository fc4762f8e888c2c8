/*
 * Wraps blind-detect (shelter) configuration for one device channel. The get and set calls pass
 * the work to BlindDetectModule, which runs it asynchronously and reports through the given
 * listener. The setter helpers edit fields of a CFG_SHELTER_INFO that the caller holds. The usual
 * order is to fetch the config, change it in place with the setters, then pass the same object to
 * setBlindDetectConfig. Each setter does nothing when the config object is null, for example
 * before any config has been loaded.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.Device;

public class BlindDetectManager {

    private static BlindDetectManager mManager = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards. The class holds
     * no per-device state, so one instance serves every device and channel.
     */
    public static BlindDetectManager instance() {
        if (mManager == null) {
            mManager = new BlindDetectManager();
        }
        return mManager;
    }

    /**
     * The result comes back through the listener, not as a return value; this method returns
     * before the device answers.
     */
    public void getBlindDetectConfig(Device device, int channel, GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
        BlindDetectModule.instance().getBlindDetectAsync(device, channel, listener);
    }

    /**
     * The object passed in is what gets written, so any setter edits must be made before this
     * call.
     */
    public void setBlindDetectConfig(Device device, int channel, CFG_SHELTER_INFO sheleterInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
        BlindDetectModule.instance().setBlindDetectAsync(device, channel, sheleterInfo, listener);
    }

    public void setBlindDetectEnable(CFG_SHELTER_INFO sheleterInfo, boolean enable) {
        if (sheleterInfo != null) {
            sheleterInfo.bEnable = enable;
        }
    }

    /**
     * Stores the caller's array reference itself, so later changes the caller makes to that array
     * also show up in the config.
     */
    public void setTimeSetion(CFG_SHELTER_INFO sheleterInfo, CFG_TIME_SECTION[][] mstuTimeSection) {
        if (sheleterInfo != null) {
            sheleterInfo.stuTimeSection = mstuTimeSection;
        }
    }

    public void setDejitterLatch(CFG_SHELTER_INFO sheleterInfo, int nEventLatch) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.nEventLatch = nEventLatch;
        }
    }

    public void setLevel(CFG_SHELTER_INFO sheleterInfo, int level) {
        if (sheleterInfo != null) {
            sheleterInfo.nSenseLevel = level;
        }
    }

    public void setFlashLightEnable(CFG_SHELTER_INFO sheleterInfo, boolean enable) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.bFlashEnable = enable;
        }
    }

    public void setFlashLatch(CFG_SHELTER_INFO sheleterInfo, int latch) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.nFlashLatch = latch;
        }
    }

    public void setRecordEnable(CFG_SHELTER_INFO sheleterInfo, boolean enable) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.bRecordEnable = enable;
        }
    }

    /**
     * The channel list is turned into bits inside the existing dwRecordMask array, and
     * abRecordMask is set each time this runs.
     */
    public void setRecordMask(CFG_SHELTER_INFO sheleterInfo, int[] channel) {
        if (sheleterInfo != null) {
            StringUtility.intArrayToMask(channel, sheleterInfo.stuEventHandler.dwRecordMask);
            sheleterInfo.stuEventHandler.abRecordMask = true;
        }
    }

    public void setRecordLatch(CFG_SHELTER_INFO sheleterInfo, int latch) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.nRecordLatch = latch;
        }
    }

    public void setAlarmEnable(CFG_SHELTER_INFO sheleterInfo, boolean enable) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.bAlarmOutEn = enable;
        }
    }

    /**
     * Uses the same scheme as setRecordMask: the list becomes bits in dwAlarmOutMask, and
     * abAlarmOutMask is set.
     */
    public void setAlarmOutMask(CFG_SHELTER_INFO sheleterInfo, int[] channel) {
        if (sheleterInfo != null) {
            StringUtility.intArrayToMask(channel, sheleterInfo.stuEventHandler.dwAlarmOutMask);
            sheleterInfo.stuEventHandler.abAlarmOutMask = true;
        }
    }

    public void setAlarmOutLatch(CFG_SHELTER_INFO sheleterInfo, int latch) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.nAlarmOutLatch = latch;
        }
    }

    public void setSnapEnable(CFG_SHELTER_INFO sheleterInfo, boolean enable) {
        if (sheleterInfo != null) {
            sheleterInfo.stuEventHandler.bSnapshotEn = enable;
        }
    }

}
