/*
 * Reports a horizontal scroll view's motion to one listener as IDLE, TOUCH_SCROLL or FLING. A
 * finger move reports TOUCH_SCROLL at once. Lifting the finger posts a runnable on the supplied
 * Handler, which compares the scroll offset every scrollDealy ms until it stops changing.
 * setHandler has to be called before touches arrive while a listener is set, because both paths
 * post through mHandler.
 */
package com.mm.android.direct.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Last scroll offset seen by the poll; starting far from any real offset makes the first poll
	 * report FLING.
	 */
	private int currentX = -9999999;
	private ScrollType scrollType = ScrollType.IDLE;
	private int scrollDealy = 50;
	private Handler mHandler;
	private ScrollViewListener scrollViewListener;
	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: released at x=300 with currentX 120 gives FLING, the next poll at 340 gives
			// FLING, and the next at 340 gives IDLE and stops polling.
			if (getScrollX() == currentX) {
				// 说明滚动已经停止了。
				Log.d("", "停止滚动");
				scrollType = ScrollType.IDLE;
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(scrollType);
				}
				mHandler.removeCallbacks(this);
			} else {
				// 还在滚动。
				Log.d("", "Fling。。。。。");
				scrollType = ScrollType.FLING;
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(scrollType);
				}
				currentX = getScrollX();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// 手动动作抬起。
			// 开启Handler记录。
			if (scrollViewListener != null) {
				mHandler.post(scrollRunnable);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 开始滚动。
			scrollType = ScrollType.TOUCH_SCROLL;
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(scrollType);
			}
			// Cancels any poll left from an earlier release, so a new drag is not reported as
			// FLING or IDLE partway through the gesture.
			mHandler.removeCallbacks(scrollRunnable);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置滚动监听器。
	 */
	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	/**
	 * 滚动监听接口。
	 */
	public interface ScrollViewListener {
		// 当滚动改变时候回调。type：当前滚动类型。
		void onScrollChanged(ScrollType type);
	};

	public enum ScrollType {
		/**
		 * 无滚动。
		 */
		IDLE,

		/**
		 * 手势触摸滚动。
		 */
		TOUCH_SCROLL,

		/**
		 * 惯性滚动。
		 */
		FLING;
	}
}
