package com.mm.android.direct.gdmssphone;

/**
 * What the app notes about one stream of one channel reached through P2P: when it started and
 * ended, and its size and rate ("width*height_rate"). The entries are kept per device address in
 * MyApplication.
 */
public class P2PStatisticsUpload {
    private long mStreamStartTime;
    private long mStreamEndTime;
    private String mStreamInfo;

    public void setStreamStartTime(long time) {
        mStreamStartTime = time;
    }

    public void setStreamEndTime(long time) {
        mStreamEndTime = time;
    }

    public void setStreamInfo(String info) {
        mStreamInfo = info;
    }
}
