/*
 * Two flags for one preview window, both starting false. Setters change them, and isTalking reads
 * the talk flag.
 */
package com.mm.android.direct.preview;

/**
 * 功能说明 ：预览窗口的状态(作为窗口标记 "winCell" 保存)
 */
public class PreviewWinCell {
    private boolean mIsPlayBack = false;
    private boolean mIsTalking = false;

    public void setPlayBack(boolean isPlayBack) {
        mIsPlayBack = isPlayBack;
    }

    public void setTalking(boolean isTalking) {
        mIsTalking = isTalking;
    }

    public boolean isTalking() {
        return mIsTalking;
    }
}
