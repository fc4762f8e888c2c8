package com.mm.uc;

/**
 * A screen's choice of look for one part of every cell: type 0 the control buttons, 1 the video
 * surface, 2 a toolbar button.
 */
public class ControlImageStrategy {
    private final int mType;

    public ControlImageStrategy(int type) {
        mType = type;
    }

    public int getStategyType() {
        return mType;
    }
}
