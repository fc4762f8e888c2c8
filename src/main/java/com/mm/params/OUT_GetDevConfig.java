package com.mm.params;

/**
 * Output of ConfigManager.getDevConfig: outData holds the structs the caller allocated, which
 * the SDK fills; nErrorCode is set on failure.
 */
public class OUT_GetDevConfig {
    public Object[] outData;
    public int nErrorCode;
}
