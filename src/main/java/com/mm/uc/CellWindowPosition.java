package com.mm.uc;

import android.graphics.Rect;

/**
 * Cell rectangles for a split: an n x n grid for 1, 4, 9 and 16 cells; for 6 a large cell
 * (2 x 2 of a 3 x 3 grid) at the top left with five small cells around it.
 */
public class CellWindowPosition {
    private final int mCells;

    public CellWindowPosition(int cells) {
        mCells = cells;
    }

    public Rect getCellWindowRect(int slot, Rect parent) {
        int w = parent.width();
        int h = parent.height();
        if (mCells == 6) {
            if (slot == 0) {
                return new Rect(parent.left, parent.top, parent.left + w * 2 / 3, parent.top + h * 2 / 3);
            }
            int col = slot < 3 ? 2 : slot - 3;
            int row = slot < 3 ? slot - 1 : 2;
            return cell(parent, 3, col, row);
        }
        int n = (int) Math.round(Math.sqrt(mCells));
        if (n < 1) {
            n = 1;
        }
        return cell(parent, n, slot % n, slot / n);
    }

    private static Rect cell(Rect parent, int n, int col, int row) {
        int w = parent.width();
        int h = parent.height();
        return new Rect(parent.left + w * col / n, parent.top + h * row / n,
                parent.left + w * (col + 1) / n, parent.top + h * (row + 1) / n);
    }
}
