/*
 * Formats the device's memory cards in the background. DiskModule reads the disk list,
 * QuerySDCardStateTask.isCard picks out the cards, and each card gets a disk control command. The
 * outcome goes to the optional listener.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;

/**
 * Formats every memory card of the device; the listener gets 0 or the error code.
 */
public class FormatSDCardTask extends BaseTask {
    /** ControlDevice type of a disk control. */
    public static final int CTRLTYPE_DISK = 2;

    private final OnFormatSDCardListener mListener;

    public FormatSDCardTask(Device device, OnFormatSDCardListener listener) {
        mLoginDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
        // A failed state query leaves result non-zero, so the loop never runs and that error is
        // reported.
        int result = DiskModule.queryDiskState(loginHandle.handle, state);
        // The loop stops at the first failure. With cards at disks 0 and 2, a failure on disk 0
        // returns its error and disk 2 is left unformatted. A device with no cards returns 0.
        for (int i = 0; result == 0 && i < state.dwDiskNum; i++) {
            if (!QuerySDCardStateTask.isCard(state.stDisks[i])) {
                continue;
            }
            DISKCTRL_PARAM param = new DISKCTRL_PARAM();
            // The control is addressed by the disk's own number (bDiskNum), not by its index in
            // stDisks.
            param.nDiskNo = state.stDisks[i].bDiskNum;
            param.ctrlType = 0;
            // Waits up to 30000 ms for each card.
            if (!INetSDK.ControlDevice(loginHandle.handle, CTRLTYPE_DISK, param, 30000)) {
                result = INetSDK.GetLastError();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onFormatSDResult(result);
        }
    }

    public interface OnFormatSDCardListener {
        void onFormatSDResult(int result);
    }
}
