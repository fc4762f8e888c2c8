/*
 * Builds the bar in code: a stretching single-line text label, then the stream-type and speed
 * labels, then the three button images, on a half-transparent black background. Button images are
 * generated dots sized from the cell's toolbar height unless setButtonImage supplies one. Flashing
 * uses one shared Handler and one Runnable per button, which toggles that button between visible
 * and invisible every SHINE_PERIOD ms until stopShining hides it again.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cell's toolbar along its top edge: the window's text (device and channel, or an error), the
 * stream type, the stream speed and three buttons (0 electronic zoom, 1 talk, 2 record), which
 * are hidden until they flash.
 */
public class CellWindowBar extends LinearLayout {
    public static final int BUTTON_COUNT = 3;
    /**
     * Half a blink cycle in ms: a flashing button changes visibility every 500 ms.
     */
    private static final int SHINE_PERIOD = 500;
    /**
     * One colour per button index, so its length must match BUTTON_COUNT.
     */
    private static final int[] BUTTON_COLORS = {Color.rgb(0x1e, 0x90, 0xff), Color.rgb(0x2e, 0x9e, 0x44), Color.RED};

    private final CellWindow mCell;
    private final TextView mText;
    private final TextView mStreamType;
    private final TextView mBitRate;
    private final ImageView[] mButtons = new ImageView[BUTTON_COUNT];
    private final boolean[] mShining = new boolean[BUTTON_COUNT];
    private final Runnable[] mBlinkers = new Runnable[BUTTON_COUNT];
    private final Handler mHandler = new Handler();
    /**
     * CellWindow checks this before writing a speed, so a hidden label is not updated.
     */
    private boolean mShowBitRate = true;

    public CellWindowBar(Context context, CellWindow cell) {
        super(context);
        mCell = cell;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        mText = label(context);
        mText.setSingleLine(true);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the text take whatever room the fixed labels and buttons
        // leave, cut with an ellipsis at the end.
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mStreamType = label(context);
        addView(mStreamType);
        mBitRate = label(context);
        addView(mBitRate);
        for (int i = 0; i < BUTTON_COUNT; i++) {
            mButtons[i] = new ImageView(context);
            mButtons[i].setVisibility(GONE);
            addView(mButtons[i]);
        }
        // Needs the cell's resource for the dot size, so the cell must have its resource before it
        // creates the bar.
        reloadResource();
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setPadding(6, 0, 6, 0);
        return view;
    }

    /** Gives each button its default image: a solid dot in the button's colour. */
    public void reloadResource() {
        // Two thirds of the toolbar height, e.g. a 48 px bar gives 32 px dots; a toolbar height of
        // 0 gives dots of size 0.
        int size = mCell.getToolbarHeight() * 2 / 3;
        for (int i = 0; i < BUTTON_COUNT; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(BUTTON_COLORS[i]);
            dot.setSize(size, size);
            mButtons[i].setImageDrawable(dot);
        }
    }

    /** Shows the text the page model keeps for this cell's window. */
    public void refreshToolbar() {
        mText.setText(mCell.getToolbarText());
    }

    public void setButtonImage(int index, Drawable image) {
        // Indexes outside 0..2 and null images are ignored, leaving the current image.
        if (index >= 0 && index < BUTTON_COUNT && image != null) {
            mButtons[index].setImageDrawable(image);
        }
    }

    public void setButtonVisible(int index, int visibility) {
        if (index >= 0 && index < BUTTON_COUNT) {
            mButtons[index].setVisibility(visibility);
        }
    }

    public void setStreamTypeText(String text) {
        mStreamType.setText(text);
    }

    public void setBitRate(String text) {
        mBitRate.setText(text);
    }

    public void showToolbarBitRateText() {
        mShowBitRate = true;
        mBitRate.setVisibility(VISIBLE);
    }

    public void hideToolbarBitRateText() {
        mShowBitRate = false;
        mBitRate.setVisibility(GONE);
    }

    public boolean isBitRateShown() {
        return mShowBitRate;
    }

    /** Makes the button blink until stopShining. Returns false for an unknown button. */
    public boolean startShining(final int index, IWindowComponent.FlashMode mode) {
        // mode is not read; every flash is the same visibility toggle.
        if (index < 0 || index >= BUTTON_COUNT) {
            return false;
        }
        // A second start on a button already flashing only returns true; it neither restarts the
        // blink nor adds a second blinker.
        if (!mShining[index]) {
            mShining[index] = true;
            // Shown at once; the first toggle comes SHINE_PERIOD ms later.
            mButtons[index].setVisibility(VISIBLE);
            mBlinkers[index] = new Runnable() {
                public void run() {
                    // Reposts only while the flag is set, so clearing it ends the loop.
                    if (mShining[index]) {
                        mButtons[index].setVisibility(mButtons[index].getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                        mHandler.postDelayed(this, SHINE_PERIOD);
                    }
                }
            };
            mHandler.postDelayed(mBlinkers[index], SHINE_PERIOD);
        }
        return true;
    }

    public boolean stopShining(int index, IWindowComponent.FlashMode mode) {
        // Returns false when the button was not flashing.
        if (index < 0 || index >= BUTTON_COUNT || !mShining[index]) {
            return false;
        }
        mShining[index] = false;
        mHandler.removeCallbacks(mBlinkers[index]);
        // GONE, not INVISIBLE, so a stopped button takes no room in the bar.
        mButtons[index].setVisibility(GONE);
        return true;
    }

    public void removeAllMessageHandle() {
        // Also cancels every blinker, but leaves mShining set, so a later startShining on such a
        // button does nothing until stopShining.
        mHandler.removeCallbacksAndMessages(null);
    }
}
