package com.mm.android.direct.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and move for an ImageView: the picture is fitted to the view, then scaled between
 * MIN_SCALE and MAX_SCALE by pinching (or the double-tap listener) and moved by dragging while zoomed.
 * At scale 1 the touches are left to the parent, so a pager can swipe.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	public static final float MIN_SCALE = 1f;
	public static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
						setScale(target, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestureDetector.setOnDoubleTapListener(listener);
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms to scale (1 = fitted) around the point (focusX, focusY) of the view. */
	public void setScale(float scale, float focusX, float focusY) {
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/** Fits the current picture to the view again and drops the zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth();
		int vh = mImageView.getHeight();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the zoomed picture covering the view where it can, then shows it. */
	private void apply() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = fit(rect.left, rect.right, mImageView.getWidth());
			float dy = fit(rect.top, rect.bottom, mImageView.getHeight());
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
			mImageView.setImageMatrix(mDrawMatrix);
		}
	}

	private static float fit(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		boolean zoomed = getScale() > MIN_SCALE;
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomed && !mScaleDetector.isInProgress()) {
			mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			apply();
		}
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		return true;
	}
}
