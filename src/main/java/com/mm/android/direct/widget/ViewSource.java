package com.mm.android.direct.widget;

/**
 * One tile of the drag grid: its label, its image and whether it is a default tile that can't be
 * deleted.
 */
public class ViewSource {
    public String name;
    public int resId;
    public boolean bDefault;
}
