package com.mm.android.direct.widget.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    /** The text of item index. */
    String getItem(int index);

    int getItemsCount();

    /** The length of the longest item, in characters. */
    int getMaximumLength();
}
