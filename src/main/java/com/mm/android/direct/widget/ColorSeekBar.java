/*
 * Draws a draggable thumb bitmap and maps its horizontal position to a progress value scaled by
 * max. Touch sets progress from the finger's x, moves the thumb on drag and reports start, move
 * and stop to an optional listener, while setProgress places the thumb from code. The thumb centre
 * is kept at least LESSLEN pixels from each edge. Because positions depend on the view width,
 * setProgress only stores the value until a width is known, and onSizeChanged rescales the thumb
 * and reapplies the stored progress.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    // Minimum distance of the thumb centre from either edge
    private static final int LESSLEN = 22;
    // Horizontal offset applied to the thumb position
    private static final int FILLWIDTH = 3;
    private float mWidth = 0;
    private float mHeight = 0;
    private Bitmap mThumb;
    private Rect mThumbRect;
    private RectF mThumbRectF;
    private float mThumbTop = 0;
    private float max = 100;
    private float mThumbX = 50;
    private OnColorSeekBarChangeListener mListener;
    private float m_curPos = 0;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the android:thumb attribute as a drawable resource id and decodes it; the lookup
        // returns 0 when the attribute is absent.
        int id = attrs.getAttributeResourceValue(NAMESPACE, "thumb", 0);
        mThumb = BitmapFactory.decodeResource(getResources(), id);
        id = attrs.getAttributeResourceValue(NAMESPACE, "src", 0);
    }

    public void setOnColorSeekBarChangeListener(OnColorSeekBarChangeListener l) {
        mListener = l;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    /**
     * With width 400 and max 100: progress 50 gives left 200, at least 22, so the thumb is shifted
     * by FILLWIDTH and centred at 197; progress 2 gives 8, clamped to 22 with no shift; progress
     * 98 gives 392, clamped to 378.
     */
    public void setProgress(float pro) {
        if (pro < 0) {
            pro = 0;
        }
        m_curPos = pro;
        if (mWidth <= 0) {
            return;
        }
        int fillLen = 0;
        float left = pro / max * mWidth;
        if (left < LESSLEN) {
            left = LESSLEN;
            fillLen = 0;
        } else  {
            fillLen = FILLWIDTH;
        }
        if (left > mWidth - LESSLEN) {
            left = mWidth - LESSLEN;
        }
        mThumbRectF = new RectF(left - mThumb.getWidth() / 2 - fillLen, mThumbTop, left + mThumb.getWidth() / 2 - fillLen,
                mThumbTop + mThumb.getHeight());
        mThumbX = left;
        invalidate();
    }

    public float getProgress() {
        return m_curPos;
    }

    public float getSeekBarWidth() {
        return mWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a position has been computed, the thumb is drawn at the left edge, centred at
        // LESSLEN minus FILLWIDTH.
        Paint paint = new Paint();
        if (mThumb != null) {
            if (mThumbRect == null) {
                mThumbRect = new Rect(0, 0, mThumb.getWidth(), mThumb.getHeight());
            }
            if (mThumbRectF == null) {
                mThumbRectF = new RectF(LESSLEN - mThumb.getWidth() / 2 - FILLWIDTH, mThumbTop, LESSLEN + mThumb.getWidth() / 2 - FILLWIDTH,
                        mThumbTop + mThumb.getHeight());
            }
            canvas.drawBitmap(mThumb, mThumbRect, mThumbRectF, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        if (oldw > 0){
            // Keeps the same relative position: a thumb at 200 in a 400-wide view moves to 300
            // when the width becomes 600.
            int left = (int) (mThumbX / (float) oldw * w);
            if (left < LESSLEN) {
                left = LESSLEN;
            }
            if (left > mWidth - LESSLEN) {
                left = (int) (mWidth - LESSLEN);
            }
            mThumbRectF = new RectF(left - mThumb.getWidth() / 2 - FILLWIDTH, mThumbTop, left + mThumb.getWidth() / 2 - FILLWIDTH,
                    mThumbTop + mThumb.getHeight());
            mThumbX = left;
        }
        // Centres the thumb vertically, then lifts it by a fifth of its height, never above 0;
        // height 100 with a 40-pixel thumb gives 30 - 8 = 22.
        mThumbTop = (mHeight - mThumb.getHeight()) / 2.0f - mThumb.getHeight() / 5 > 0 ? (mHeight - mThumb.getHeight()) / 2.0f - mThumb.getHeight() / 5 : 0;
        // Runs after mThumbTop is updated, so the rect rebuilt from the stored progress uses the
        // new top and width.
        setProgress(m_curPos);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (x < 0) {
            x = 0;
        }
        if (x > mWidth) {
            x = mWidth;
        }
        // Progress follows the clamped finger position: x 100 in a 400-wide view with max 100
        // gives 25.
        m_curPos = x / mWidth * max;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, x, mHeight);
                }
                break;
            // The listener gets x moved 9 pixels left of the finger (3 here plus 6 in the call)
            // before the edge clamp; the thumb is then centred on x clamped to LESSLEN from each
            // edge.
            case MotionEvent.ACTION_MOVE:
                int fillLen = 0;
                x -= FILLWIDTH;
                if (mListener != null) {
                    mListener.onProgressChanged(this, x - FILLWIDTH * 2, mHeight, (int) m_curPos);
                }
                if (x < LESSLEN) {
                    x = LESSLEN;
                }
                if (x > mWidth - LESSLEN) {
                    x = mWidth - LESSLEN;
                }
                mThumbRectF = new RectF(x - mThumb.getWidth() / 2 - fillLen, mThumbTop, x + mThumb.getWidth() / 2 - fillLen,
                        mThumbTop + mThumb.getHeight());
                mThumbX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
        }
        // Always consumes the event so move and up events keep arriving after the down.
        return true;
    }

    public interface OnColorSeekBarChangeListener {
        /**
         * progress is the current value truncated to an int.
         */
        void onProgressChanged(ColorSeekBar seekBar, float pos, float top, int progress);
        void onStartTrackingTouch(ColorSeekBar seekBar, final float x, final float y);
        void onStopTrackingTouch(ColorSeekBar seekBar);
    }

}
