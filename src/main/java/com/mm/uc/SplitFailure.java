package com.mm.uc;

/**
 * Time of the last failed split change, kept for diagnosis.
 */
public class SplitFailure {
    public static long time;
}
