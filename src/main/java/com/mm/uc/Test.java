package com.mm.uc;

/**
 * Time of the last failed split change, kept for diagnosis.
 */
public class Test {
    public static long time;
}
