/*
 * Output of an IO state query: the IO count and error code.
 */
package com.mm.params;

public class OUT_QueryIOControl {
    public int nIOCount;
    public int nErrorCode;
}
