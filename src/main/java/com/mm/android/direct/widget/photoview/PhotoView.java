/*
 * Wraps an ImageView with a PhotoViewAttacher that owns its image matrix, refitting the picture
 * whenever the drawable or the view size changes.
 */
package com.mm.android.direct.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed and moved; a PhotoViewAttacher does
 * the work.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getIPhotoViewImplementation() {
		return mAttacher;
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mAttacher.setOnDoubleTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's own constructor may set a drawable from layout attributes before mAttacher
		// is assigned, so it can still be null here.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitted scale depends on the view size, so the picture is refitted; this also drops
		// any zoom.
		mAttacher.update();
	}
}
