package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks for a refresh when it is pulled down from its top: the list follows the pull
 * (by its top padding) and, released past the threshold, calls the listener once and waits for
 * onRefreshComplete before it takes another pull. It adds no rows, so item positions stay those
 * of the adapter.
 */
public class PullToRefreshListView extends ListView {
    /** How far (in dp) the list must be pulled to refresh. */
    private static final int PULL_DP = 60;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY = -1;
    private int mBasePadding;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends the refresh the listener was asked for; the list takes pulls again. */
    public void onRefreshComplete() {
        mRefreshing = false;
        setPadding(getPaddingLeft(), mBasePadding, getPaddingRight(), getPaddingBottom());
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= mBasePadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mBasePadding = getPaddingTop();
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0 && isAtTop()) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0 && ev.getY() > mDownY) {
                    int pull = (int) ((ev.getY() - mDownY) / 2);
                    setPadding(getPaddingLeft(), mBasePadding + pull, getPaddingRight(), getPaddingBottom());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = mDownY >= 0 && ev.getAction() == MotionEvent.ACTION_UP
                        && ev.getY() - mDownY >= PULL_DP * getResources().getDisplayMetrics().density;
                setPadding(getPaddingLeft(), mBasePadding, getPaddingRight(), getPaddingBottom());
                mDownY = -1;
                if (pulled) {
                    mRefreshing = true;
                    mListener.onRefresh();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
