/*
 * Queries the state of a device's disks in a background task and hands it to the one registered
 * callback. queryDiskInfo sets the device the task runs against, fills a fresh SDK_HARDDISK_STATE
 * through queryDiskState with the login handle the task receives, and passes the result code and
 * that state to onQueryDiskInfo. Code that already holds a login can call queryDiskState directly.
 */
package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads the state of the device's disks (count, status, volume and free space of each).
 */
public class DiskModule {
    /** QueryDevState type of the disk state. */
    public static final int DEVSTATE_DISK = 2;

    private static DiskModule mModule;
    private DiskCallBack mCallback;

    public static DiskModule instance() {
        if (mModule == null) {
            mModule = new DiskModule();
        }
        return mModule;
    }

    public void setCallback(DiskCallBack callback) {
        mCallback = callback;
    }

    public void queryDiskInfo(final Device device) {
        new BaseTask() {
            // Each query gets its own state object, so two queries never share results; it reaches
            // the callback on failure too, so check the result first.
            private final SDK_HARDDISK_STATE mState = new SDK_HARDDISK_STATE();

            {
                // An anonymous class cannot declare a constructor, so this initializer sets the
                // device the task runs against.
                mLoginDevice = device;
            }

            @Override
            protected Integer doTask(LoginHandle loginHandle, String... params) {
                return queryDiskState(loginHandle.handle, mState);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The callback is read when the result arrives, so a callback set or cleared after
                // the query started decides who gets it.
                if (mCallback != null) {
                    mCallback.onQueryDiskInfo(result, mState);
                }
            }
        }.execute();
    }

    /** Fills state with the device's disks; returns 0 or the error code. */
    public static int queryDiskState(long loginId, SDK_HARDDISK_STATE state) {
        return INetSDK.QueryDevState(loginId, DEVSTATE_DISK, state, 5000) ? 0 : INetSDK.GetLastError();
    }

    public interface DiskCallBack {
        void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskState);
    }
}
