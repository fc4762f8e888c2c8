/*
 * Draws a playback timeline and turns drags and pinches into time and zoom changes. Progress is a
 * count of seconds from mStartDate, and toX maps any such second to a pixel with the progress
 * fixed at the centre, so record clips, the cut band and the time label all move together when
 * progress or scale change. Setters only store values and call postInvalidate. A touch gesture
 * reports its start and each drag step to the listener, and at lift a zoom, an absolute time in
 * seconds since 1970, or both.
 */
package com.mm.android.direct.widget.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The playback time bar. The progress is in seconds from the start date and sits under the centre
 * line; the bar shows MAX / scale seconds around it. Dragging moves the time, two fingers zoom.
 * Setters may be called from any thread.
 */
public class DateSeekBar extends View {
	/** Seconds shown at scale 1 (one day); a scale of MAX / n shows n seconds. */
	public static final int MAX = 24 * 3600;

	public interface OnDateSeekBarChangeListener {
		void onProgressChanged(DateSeekBar seekBar, float progress, float zoom);

		void onStartTrackingTouch(DateSeekBar seekBar, float progress, float zoom);

		/** curseconds is the chosen time in seconds since 1970. */
		void onStopTrackingTouch(DateSeekBar seekBar, long curseconds, int winIndex);

		void onStopZoom(DateSeekBar seekBar, float scale);
	}

	private OnDateSeekBarChangeListener mListener;
	private int mWinIndex;
	private Date mStartDate = new Date(0);
	private List<ClipRect> mClips;
	private float mScale = 1;
	private float mProgress;
	/**
	 * -1 means no cut mark; the cut band is drawn only while mCutStart >= 0.
	 */
	private float mCutStart = -1;
	private float mCutStop = -1;
	private boolean mCanTouch = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int mFillColor = Color.GREEN;
	private float mLastX;
	private float mLastSpan;
	private boolean mMoved;
	private boolean mZoomed;

	public DateSeekBar(Context context) {
		this(context, null);
	}

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setWinIndex(int winIndex) {
		mWinIndex = winIndex;
	}

	public void setStartDate(Date date) {
		mStartDate = date;
		postInvalidate();
	}

	public void setClipRects(List<ClipRect> clips) {
		mClips = clips;
		postInvalidate();
	}

	public void setScale(float scale) {
		mScale = scale;
		postInvalidate();
	}

	public void setProgress(float progress) {
		mProgress = progress;
		postInvalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	/** The time under the given progress. */
	public Date getSeekBarTime(float progress) {
		return new Date(mStartDate.getTime() + (long) (progress * 1000));
	}

	public void setCutStartProgress(float progress) {
		mCutStart = progress;
		// A new start drops the old stop, so the band then ends at the moving progress until a
		// stop is set.
		mCutStop = -1;
		postInvalidate();
	}

	public void setCutStopProgress(float progress) {
		mCutStop = progress;
		postInvalidate();
	}

	public void setClearCutFlag() {
		mCutStart = -1;
		mCutStop = -1;
		postInvalidate();
	}

	public void setFillColoe(int color) {
		mFillColor = color;
		postInvalidate();
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/** Drops the records and the cut marks. */
	public void clear() {
		mClips = null;
		mCutStart = -1;
		mCutStop = -1;
		postInvalidate();
	}

	private float span() {
		// Seconds across the full width: scale 24 shows 3600 s, one hour.
		return MAX / mScale;
	}

	private float toX(float second) {
		// Pixels per second are width / span: at width 720 and span 3600, a second 1800 s after
		// progress lands at 360 + 360 = 720, the right edge.
		return getWidth() / 2f + (second - mProgress) * getWidth() / span();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		canvas.drawColor(Color.DKGRAY);
		// The colour and list are read once into locals, so the null check and the loop see the
		// same list even if a setter runs meanwhile.
		int fill = mFillColor;
		mPaint.setColor(fill);
		List<ClipRect> clips = mClips;
		if (clips != null) {
			for (ClipRect clip : clips) {
				canvas.drawRect(toX(clip.start), h / 3f, toX(clip.end), h, mPaint);
			}
		}
		if (mCutStart >= 0) {
			mPaint.setColor(0x802196F3);
			float end = mCutStop >= 0 ? mCutStop : mProgress;
			canvas.drawRect(toX(mCutStart), 0, toX(end), h, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, h, mPaint);
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(getSeekBarTime(mProgress));
		canvas.drawText(time, getWidth() / 2f + 4, mPaint.getTextSize(), mPaint);
		// Leaves the paint in the fill colour after the white marks.
		mPaint.setColor(fill);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the whole gesture to views below.
		if (!mCanTouch) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			mLastX = event.getX();
			mMoved = false;
			mZoomed = false;
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, mProgress, mScale);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastSpan = Math.abs(event.getX(0) - event.getX(1));
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float spanX = Math.abs(event.getX(0) - event.getX(1));
				if (mLastSpan > 0 && spanX > 0) {
					// The scale follows the change of finger distance, kept between 1 and MAX:
					// scale 2 with the span growing from 100 to 150 px becomes 3.
					mScale = Math.max(1, Math.min(MAX, mScale * spanX / mLastSpan));
					mZoomed = true;
				}
				mLastSpan = spanX;
			} else if (getWidth() > 0) {
				// Dragging right moves to earlier times: at width 720 and span 3600, a 72 px drag
				// right lowers progress by 360 s.
				mProgress -= (event.getX() - mLastX) * span() / getWidth();
				mMoved = true;
				if (mListener != null) {
					mListener.onProgressChanged(this, mProgress, mScale);
				}
			}
			// Updated after zoom steps too, so a later one-finger drag starts from the current
			// position without a jump.
			mLastX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// If the first pointer lifted, the drag continues from the other one, at index 1.
			int left = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(left);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (mListener != null) {
				if (mZoomed) {
					mListener.onStopZoom(this, mScale);
				}
				// A plain tap, with neither drag nor zoom, also reports a time; a pure pinch
				// reports only the zoom.
				if (mMoved || !mZoomed) {
					// Converts milliseconds to seconds and adds the whole seconds of progress,
					// dropping the fraction.
					mListener.onStopTrackingTouch(this, mStartDate.getTime() / 1000 + (long) mProgress, mWinIndex);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		return true;
	}
}
