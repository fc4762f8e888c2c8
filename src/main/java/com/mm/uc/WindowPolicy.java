package com.mm.uc;

import android.graphics.Rect;

/**
 * Default policy: a dragged cell swaps with the cell under its centre.
 */
public class WindowPolicy implements IWindowPolicy {
    protected PlayWindow mWindow;

    @Override
    public void initWindowPolicy(PlayWindow window) {
        mWindow = window;
    }

    @Override
    public boolean isWindowSwapEventHappen(CellWindow target, CellWindow moving) {
        Rect rect = new Rect();
        target.getHitRect(rect);
        int x = (int) (moving.getX() + moving.getWidth() / 2f);
        int y = (int) (moving.getY() + moving.getHeight() / 2f);
        return rect.contains(x, y);
    }
}
