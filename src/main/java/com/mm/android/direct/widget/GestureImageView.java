/*
 * Draws one bitmap into a destination rectangle that touch gestures and the zoomIn/zoomOut methods
 * move and scale. setRect computes the starting rectangle, either fitted and centred or filling
 * the view. It stores that rectangle as both the bound mWindowRectF and the live mRectF, and
 * resets all gesture state. When a finger goes down, onTouchEvent copies mRectF into mNowRectF; on
 * each move, setMove or setZoom derives a new mRectF from that copy, clamped so the picture keeps
 * covering the bound, and onDraw paints it. mCurrentScale holds the total zoom: accepted zooms
 * update it, and setRect resets it to 1.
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
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    public interface OnGestureClickListener {
        public void onClick(View view);        //点击事件监听接口
    }

    private Paint mPaint;                        //图片的画笔
    private Context mContext;                    //声明上下文引用
    /**
     * startX/startY are the drag start and are set only when a one-finger press begins. desx/desy
     * are recomputed from them on every event.
     */
    private float startX, startY, midX, midY, desx, desy;                //手指操作时按下和拖动的X轴和Y轴坐标等参数
    /**
     * ZoomScale is the last accepted pinch ratio relative to the gesture start. It is folded into
     * mCurrentScale when the pinch ends.
     */
    private float ZoomStartdis, ZoomEnddis, ZoomScale;    //缩放的起始和终止距离，和缩放倍率
    private float mCurrentScale = 1;            //当前的缩放比
    private int mMaxScale = 8;                //图片的最大放大8倍
    private int mHeight, mWidth;                //图片所在控件的高和宽
    private Bitmap mBitmap;                    //图片的Bitmap
    private Rect mRect;                        //图片位图的边框
    private RectF mRectF;                    //图片所在的矩形，该矩形会根据手指操作而缩放和移动
    /**
     * setRect sets this equal to the starting rectangle. Moves and zooms are limited so that
     * mRectF always covers it.
     */
    private RectF mWindowRectF;                //该矩形为图片所在控件的窗口边界矩形
    /**
     * Every drag offset and pinch ratio is applied to this snapshot, not to mRectF, so a gesture's
     * changes are measured from the press rather than added up move by move.
     */
    private RectF mNowRectF;                //操作时临时存储图片当前矩形和临时矩形缓存，用来增量缩放移动
    /**
     * Android attribute namespace used by the constructor to read layout_width and layout_height.
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    private OnGestureClickListener mListener;
    /**
     * Gesture mode: DRAG after a one-pointer press, ZOOM once a second pointer is down, and NONE
     * again when any pointer lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mMode = NONE;
    private ScaleType mScaleType = ScaleType.center;

    public enum ScaleType {
        center, full
    }

    // 获得上下文对象
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;                    //获得传入的上下文
        mPaint = new Paint();                //初始一个画笔
        mPaint.clearShadowLayer();            //清除图片的阴影层
        mPaint.setFilterBitmap(true);        //是否使用过滤来抓取位图，使位图看上去更加平滑

        //获得该控件的布局宽度和高度
        mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
        // Both layout sizes are read as ints with 250 as the fallback; onSizeChanged later
        // replaces them with the measured size.
        mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
    }

    //点击事件加载
    public void setOnGestureClickListener(OnGestureClickListener listener) {
        mListener = listener;
    }

    //===============================对外共有方法
    //设置整个图片的Bitmap
    public void setBitmap(Bitmap bitmap) {
        // A first bitmap, or one of a different size, goes through setRect, which resets zoom and
        // pan. A same-size bitmap keeps the current zoom and pan. Passing null while a bitmap is
        // shown takes the last branch and clears it without a reset.
        if (mBitmap == null) {
            mBitmap = bitmap;
            setRect();
        } else if (bitmap != null && (bitmap.getWidth() != mBitmap.getWidth() || bitmap.getHeight() != mBitmap.getHeight())) {
            mBitmap = bitmap;
            setRect();
        } else {
            mBitmap = bitmap;
            invalidate();
        }
    }

    /**
     * 设置图片资源
     */
    public void setImageResource(int resId) {
        // With nothing loaded yet, the first decode goes through setRect so a fitted rectangle
        // exists. The resource is then decoded again and swapped in, and setRect runs only if the
        // size changed.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
            setRect();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        boolean resized = mBitmap != null && bitmap != null
                && (bitmap.getWidth() != mBitmap.getWidth() || bitmap.getHeight() != mBitmap.getHeight());
        mBitmap = bitmap;
        if (resized) setRect();
        invalidate();        //再次绘制
    }

    /**
     * 改变初始显示图片大小（改变图片的显示模式）
     */
    public void setScaleType(ScaleType type) {
        // setRect applies the new mode at once and discards any zoom or pan.
        mScaleType = type;
        setRect();
    }

    /**
     * 设置最大放大倍数
     */
    public void setMaxScale(int max) {
        // Values of 1 or below are ignored, and the current scale is not re-clamped to a lowered
        // maximum.
        if (max > 1) {
            this.mMaxScale = max;
        }
    }

    /**
     * 回收旧的图片
     */
    public void release() {
        // The bitmap is recycled and dropped, so onDraw draws nothing afterward.
        this.mContext = null;
        this.mPaint = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    ///////////////私有的方法////////////////////////////
    /**
     * 当图片所在的控件大小被改变的时候执行该方法，如切换横竖屏幕(刷新图片的矩形)
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes the rectangles from the measured size, which also resets zoom and pan.
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        setRect();
    }

    //对触摸事件进行监听
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the event is not consumed, and no gesture state changes.
        if (mBitmap == null) return false;

        // Computed before the action switch from the drag start. During a pinch, startX/startY
        // keep their values from the earlier one-finger press.
        desx = event.getX() - startX;
        desy = event.getY() - startY;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A scale below 1 is raised to 1, so later zoom limits compare against at least 1.
                if (mCurrentScale < 1) mCurrentScale = 1;    //防止初始过小的图片完全看不见
                if (event.getPointerCount() <= 1) {
                    mMode = DRAG;
                } else {
                    mMode = ZOOM;
                }
                if (mMode == DRAG) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (mMode == ZOOM) {
                    ZoomStartdis = spacing(event);
                    midPoint(event);
                    ZoomScale = 1;
                }
                // Each press, including a second finger landing, snapshots the current rectangle
                // so the gesture's offsets and ratios start from here.
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    setMove(desx, desy);
                } else if (mMode == ZOOM) {
                    ZoomEnddis = spacing(event);
                    // Ratio of the current finger distance to the starting distance: 200 px
                    // growing to 300 px gives 1.5, applied to the snapshot around the starting
                    // midpoint.
                    float gapLenght = ZoomEnddis / ZoomStartdis;

                    //条件：放大后的缩放比不能达到最大缩放倍率，缩小则不受限制
                    if (mCurrentScale * gapLenght < mMaxScale || gapLenght < 1) {
                        if (setZoom(gapLenght, midX, midY)) {
                            // Only accepted ratios are stored, so the scale folded in on release
                            // matches the rectangle shown.
                            ZoomScale = gapLenght;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mMode == ZOOM) {
                    // Folds the pinch into the total scale and clamps it to 1..mMaxScale; for
                    // example, 2 times 1.5 gives 3.
                    mCurrentScale *= ZoomScale;
                    if (mCurrentScale > mMaxScale) {
                        mCurrentScale = mMaxScale;
                    } else if (mCurrentScale < 1) {
                        mCurrentScale = 1;
                    }
                } else if (mMode == DRAG) {
                    // A one-finger gesture counts as a click when its movement from the press is
                    // under 10 px on both axes.
                    if (Math.abs(desx) < 10 && Math.abs(desy) < 10) {    //滑动小于10算点击
                        if (mListener != null) mListener.onClick(this);    //执行点击事件
                    }
                }
                // Any lift, including one finger of two, ends the gesture, so later moves are
                // ignored until the next press.
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                mMode = NONE;
                break;
        }
        return true;
    }

    //双指缩放算法
    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1. It is reached only in ZOOM mode, which is set only
        // while two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //双指缩放中心点算法
    private void midPoint(MotionEvent event) {
        // Averages pointers 0 and 1 into the midX/midY fields that setZoom scales around for the
        // rest of the pinch.
        midX = event.getX(0) + event.getX(1);
        midY = event.getY(0) + event.getY(1);
        midX /= 2;
        midY /= 2;
    }

    //设置图片绘制矩形，核心算法
    private void setRect() {
        // Without a bitmap, both source and destination span the whole view. Resetting the zoom
        // fields and mode below abandons any gesture in progress.
        if (mBitmap != null) {
            mRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            if (mScaleType == ScaleType.center) {
                mRectF = getRectToFitView(mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
            } else {
                mRectF = new RectF(0, 0, mWidth, mHeight);
            }
        } else {
            mRect = new Rect(0, 0, mWidth, mHeight);
            mRectF = new RectF(0, 0, mWidth, mHeight);
        }
        mWindowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
        mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);

        startX = 0;
        startY = 0;
        midX = 0;
        midY = 0;
        desx = 0;
        desy = 0;
        ZoomStartdis = 0;
        ZoomEnddis = 0;
        ZoomScale = 0;
        mCurrentScale = 1;
        mMode = NONE;

        invalidate();        //刷新
    }

    /**
     * 计算图片在控件中的显示矩形
     */
    private RectF getRectToFitView(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // Fits the bitmap inside the view while keeping its height-to-width ratio. The int casts
        // apply before the halving, so fractions are dropped.
        RectF rect = new RectF();
        float bmpAspect = (float) bitmapHeight / bitmapWidth;
        float newFVHeight = viewWidth * bmpAspect;
        // Fitting to the width would overflow the height, so the rectangle is fitted to the height
        // and centred horizontally: a 1080x1920 bitmap in a 1000x1000 view gets left 218 and right
        // 781.
        if (viewHeight < newFVHeight) {
            float newFVWidth = viewHeight / bmpAspect;
            rect.set((int) (viewWidth - newFVWidth) / 2, 0, (int) (viewWidth + newFVWidth) / 2, viewHeight);
        } else {    //纵向居中
            // Otherwise the rectangle is fitted to the width and centred vertically: a 1920x1080
            // bitmap in a 1000x1000 view has height 562.5, giving top 218 and bottom 781.
            rect.set(0, (int) (viewHeight - newFVHeight) / 2, viewWidth, (int) (viewHeight + newFVHeight) / 2);
        }
        return rect;
    }

    /**
     * drawRect fills the destination with mPaint before the bitmap is drawn, so transparent pixels
     * show that fill. super.onDraw then draws any ImageView drawable on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawRect(mRectF, mPaint);
            canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
        }
        super.onDraw(canvas);        //绘制图片矩阵
    }

    /**
     * 按0.5倍缩小，无法缩小时恢复原始大小
     */
    public void zoomIn() {
        // Halves the picture around the window centre, starting from mNowRectF. If the result
        // would sit inside the window on an axis, which is always so at scale 1, setZoom refuses
        // and the view snaps back to the window at scale 1. A rectangle of -500..1500 over a
        // 0..1000 window halves to exactly 0..1000 and is accepted.
        float gapLenght = 0.5f;
        float midX = (mWindowRectF.left + mWindowRectF.right) / 2;
        float midY = (mWindowRectF.top + mWindowRectF.bottom) / 2;
        boolean canZoom = setZoom(gapLenght, midX, midY);
        if (canZoom) {
            mCurrentScale *= gapLenght;
            mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
        } else {
            mCurrentScale = 1;
            mRectF = new RectF(mWindowRectF.left, mWindowRectF.top, mWindowRectF.right, mWindowRectF.bottom);
            mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
            invalidate();
        }
    }

    /**
     * 放大两倍
     */
    public void zoomOut() {
        // Doubles the picture around the window centre. If doubling would pass mMaxScale, the
        // rectangle is rebuilt from mWindowRectF at exactly mMaxScale, dropping any pan; at scale
        // 6 with max 8, the window is scaled 8 times. At or above the maximum, only the scale
        // value is clamped.
        if (mCurrentScale < 1) mCurrentScale = 1;    //防止初始过小的图片完全看不见
        float gapLenght = 2f;
        float midX = (mWindowRectF.left + mWindowRectF.right) / 2;
        float midY = (mWindowRectF.top + mWindowRectF.bottom) / 2;
        if (mCurrentScale >= mMaxScale) {
            mCurrentScale = mMaxScale;
        } else {    //条件：当前图片的缩放比*2不能大于最大缩放倍率
            if (mCurrentScale * gapLenght > mMaxScale) {
                mCurrentScale = mMaxScale;
                float left = mWindowRectF.left * mCurrentScale + midX * (1 - mCurrentScale);
                float top = mWindowRectF.top * mCurrentScale + midY * (1 - mCurrentScale);
                float right = mWindowRectF.right * mCurrentScale + midX * (1 - mCurrentScale);
                float bottom = mWindowRectF.bottom * mCurrentScale + midY * (1 - mCurrentScale);
                mRectF = new RectF(left, top, right, bottom);
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                invalidate();
            } else {
                boolean canZoom = setZoom(gapLenght, midX, midY);
                if (canZoom) {
                    mCurrentScale *= gapLenght;
                    mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                }
            }
        }
    }

    /**
     * 执行缩放
     */
    private boolean setZoom(float zoomScale, float midX, float midY) {
        // Scales mNowRectF about (midX, midY); each edge becomes edge*zoomScale +
        // mid*(1-zoomScale), so 0..1000 around 500 at scale 2 becomes -500..1500. On each axis, a
        // result strictly inside the window is rejected. A result with one edge inside is shifted
        // by disX or disY to line that edge up with the window. The clamps then keep left/top at
        // or before, and right/bottom at or past, the window edges. Returns whether mRectF was
        // updated.
        float left = mNowRectF.left * zoomScale + midX * (1 - zoomScale);
        float top = mNowRectF.top * zoomScale + midY * (1 - zoomScale);
        float right = mNowRectF.right * zoomScale + midX * (1 - zoomScale);
        float bottom = mNowRectF.bottom * zoomScale + midY * (1 - zoomScale);
        boolean islegal = true;

        float disX = 0;
        float disY = 0;

        if (mWindowRectF.left < left && mWindowRectF.right > right) {
            islegal = false;
        } else if (mWindowRectF.left < left && mWindowRectF.right < right) {
            disX = mWindowRectF.left - left;
        } else if (mWindowRectF.right > right && mWindowRectF.left > left) {
            disX = mWindowRectF.right - right;
        }
        left = left + disX > mWindowRectF.left ? mWindowRectF.left : left + disX;
        right = right + disX < mWindowRectF.right ? mWindowRectF.right : right + disX;

        if (mWindowRectF.top < top && mWindowRectF.bottom > bottom) {
            islegal = false;
        } else if (mWindowRectF.top < top && mWindowRectF.bottom < bottom) {
            disY = mWindowRectF.top - top;
        } else if (mWindowRectF.bottom > bottom && mWindowRectF.top > top) {
            disY = mWindowRectF.bottom - bottom;
        }
        top = top + disY > mWindowRectF.top ? mWindowRectF.top : top + disY;
        bottom = bottom + disY < mWindowRectF.bottom ? mWindowRectF.bottom : bottom + disY;

        if (islegal) {
            mRectF = new RectF(left, top, right, bottom);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Offsets the snapshot by the drag distance. On each axis, if an edge would move inside the
     * window, that axis keeps its current mRectF position rather than stopping at the edge. At
     * scale 1, where the rectangle equals the window, any non-zero drag on an axis is refused.
     */
    private void setMove(float disX, float disY) {
        float left = mNowRectF.left + disX;
        float right = mNowRectF.right + disX;
        float top = mNowRectF.top + disY;
        float bottom = mNowRectF.bottom + disY;

        if (mWindowRectF.left < left || mWindowRectF.right > right) {
            left = mRectF.left;
            right = mRectF.right;
        }

        if (mWindowRectF.top < top || mWindowRectF.bottom > bottom) {
            top = mRectF.top;
            bottom = mRectF.bottom;
        }

        mRectF = new RectF(left, top, right, bottom);
        invalidate();
    }

}
