package com.mm.uc;

/**
 * Limits shared by all play windows.
 */
public class CellWindowManager {
    private static final CellWindowManager sInstance = new CellWindowManager();
    public final int MAX_NUMBER = 16;

    public static CellWindowManager getInstance() {
        return sInstance;
    }
}
