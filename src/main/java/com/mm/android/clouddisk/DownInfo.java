package com.mm.android.clouddisk;

/**
 * Download progress sink handed to CloudClient.startDownload. nCurrentLen starts at the bytes
 * already on disk; CloudClient reports each received block through NotifyDownInfo.
 */
public class DownInfo {
    public long nCurrentLen;

    public DownInfo(long nExistLen) {
        nCurrentLen = nExistLen;
    }

    void NotifyDownInfo(int nlen) {
        nCurrentLen += nlen;
    }
}
