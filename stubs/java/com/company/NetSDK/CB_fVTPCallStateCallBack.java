// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

public interface CB_fVTPCallStateCallBack {
    void invoke(long lCallStateHandle, NET_VTP_CALL_STATE_INFO stuInfo);
}
