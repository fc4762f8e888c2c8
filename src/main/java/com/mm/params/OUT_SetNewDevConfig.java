/*
 * Output of a config write by name: just an error code.
 */
package com.mm.params;

public class OUT_SetNewDevConfig {
    public int nErrorCode;
}
