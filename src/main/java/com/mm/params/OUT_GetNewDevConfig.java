package com.mm.params;

/**
 * Output of a config read by name: outData is the struct the caller allocated, filled in place.
 */
public class OUT_GetNewDevConfig {
    public Object outData;
    public int nErrorCode;
}
