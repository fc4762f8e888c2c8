package com.mm.params;

/**
 * nErrorCode -7777: the rights could not be read from the device.
 */
public class OUT_QueryRights {
    public int nErrorCode;
}
