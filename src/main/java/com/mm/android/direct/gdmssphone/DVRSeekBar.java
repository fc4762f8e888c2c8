package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.widget.timebar.ClipRect;

import java.util.List;

/**
 * A seek bar over 0..max seconds with a thumb and the stretches given as clips: the device's pictures
 * (DVR mode) or the part of a file already played. Setters may be called from any thread.
 */
public class DVRSeekBar extends View {

	public interface OnDVRSeekBarChangeListener {
		/** x and y are the touch point in the bar. */
		void onProgressChanged(DVRSeekBar seekBar, float x, float y);

		void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y);

		void onStopTrackingTouch(DVRSeekBar seekBar);
	}

	private OnDVRSeekBarChangeListener mListener;
	private long mMax;
	private float mProgress;
	private List<ClipRect> mClips;
	private boolean mIsDVR = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DVRSeekBar(Context context) {
		this(context, null);
	}

	public DVRSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(long max) {
		mMax = max;
		postInvalidate();
	}

	/** progress is in seconds from the bar's start. */
	public void setProgress(float progress) {
		mProgress = progress;
		postInvalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setClipRects(List<ClipRect> clips) {
		mClips = clips;
		postInvalidate();
	}

	/** true: the clips are records on a device; false: the clip is the part of a local file already played. */
	public void setDVR(boolean isDVR) {
		mIsDVR = isDVR;
		postInvalidate();
	}

	public void clear() {
		mClips = null;
		mProgress = 0;
		postInvalidate();
	}

	public void unInit() {
		mListener = null;
		mClips = null;
	}

	private float radius() {
		return getHeight() / 3f;
	}

	private float toX(float value) {
		float r = radius();
		return mMax <= 0 ? r : r + (getWidth() - 2 * r) * Math.max(0, Math.min(value, mMax)) / mMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float r = radius();
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(r, cy - 2, getWidth() - r, cy + 2, mPaint);
		mPaint.setColor(mIsDVR ? Color.GREEN : 0xFF2196F3);
		List<ClipRect> clips = mClips;
		if (clips != null) {
			for (ClipRect clip : clips) {
				canvas.drawRect(toX(clip.start), cy - 4, toX(clip.end), cy + 4, mPaint);
			}
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(toX(mProgress), cy, r, mPaint);
	}

	private void track(float x) {
		float r = radius();
		float w = getWidth() - 2 * r;
		if (w > 0) {
			mProgress = (long) (mMax * Math.max(0, Math.min(1, (x - r) / w)));
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			track(event.getX());
			if (mListener != null) {
				mListener.onStartTrackingTouch(this, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			track(event.getX());
			if (mListener != null) {
				mListener.onProgressChanged(this, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
