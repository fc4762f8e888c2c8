package com.mm.buss.remotedevice;

import com.company.NetSDK.SDK_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;

/**
 * Reads the device's memory cards: the listener gets -1 when the query failed, 0 when there is no
 * card, else the number of cards, with the used and free space of all of them in MB.
 */
public class QuerySDCardStateTask extends BaseTask {
    /** Disk type of a memory card, in the high four bits of a disk's status. */
    public static final int DISK_TYPE_SDCARD = 1;

    /** Whether the disk is a memory card. */
    static boolean isCard(SDK_DEV_DISKSTATE disk) {
        return disk.dwStatus >> 4 == DISK_TYPE_SDCARD;
    }

    private final OnQuerySDCardListener mListener;
    private int mUsed;
    private int mFree;

    public QuerySDCardStateTask(Device device, OnQuerySDCardListener listener) {
        mLoginDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
        if (DiskModule.queryDiskState(loginHandle.handle, state) != 0) {
            return -1;
        }
        int cards = 0;
        for (int i = 0; i < state.dwDiskNum; i++) {
            if (!isCard(state.stDisks[i])) {
                continue;
            }
            cards++;
            mUsed += state.stDisks[i].dwVolume - state.stDisks[i].dwFreeSpace;
            mFree += state.stDisks[i].dwFreeSpace;
        }
        return cards;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            // a failed login is a failed query
            mListener.onQuerySDCardResult(result < 0 ? -1 : result, mUsed, mFree);
        }
    }

    public interface OnQuerySDCardListener {
        void onQuerySDCardResult(int result, int usedSpace, int unuseSpace);
    }
}
