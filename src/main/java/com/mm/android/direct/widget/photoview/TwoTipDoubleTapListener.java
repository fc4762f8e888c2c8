/*
 * Called back by the gesture detector it is registered with, it acts on the attacher and consumes
 * only double taps.
 */
package com.mm.android.direct.widget.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap switches the photo between two steps: fitted, and zoomed twice around the tap.
 */
public class TwoTipDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	private static final float ZOOMED = 2f;
	private final PhotoViewAttacher mAttacher;

	public TwoTipDoubleTapListener(PhotoViewAttacher attacher) {
		mAttacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Any zoom above the fitted scale, even 2.5 from a pinch, returns to fitted; only the
		// fitted picture zooms to 2.
		float target = mAttacher.getScale() > PhotoViewAttacher.MIN_SCALE ? PhotoViewAttacher.MIN_SCALE : ZOOMED;
		mAttacher.setScale(target, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
