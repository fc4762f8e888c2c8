/*
 * Shows one face picture full screen from the file path passed in the "PicPath" intent extra and
 * closes on a tap. onCreate reads the path, wires the click listeners, then decodes the file into
 * the gesture view, halving very large images to save memory.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.GestureImageView;

public class FacePictureActivity extends BaseActivity implements
		View.OnClickListener, GestureImageView.OnGestureClickListener {

	private String mPicPath;
	private LinearLayout mGestureParent;
	private GestureImageView mGestureImageView;
	private Bitmap mCurrentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_face_picture);
		initData();
		initUI();
		showBitmap(mPicPath);
	}

	private void initData() {
		// A missing extra gives null, which createBitmap turns into no bitmap, leaving the view
		// empty.
		mPicPath = getIntent().getStringExtra("PicPath");
	}

	private void initUI() {
		mGestureParent = (LinearLayout) findViewById(R.id.gesture_parent);
		mGestureParent.setOnClickListener(this);
		mGestureImageView = (GestureImageView) findViewById(R.id.gesture);
		mGestureImageView.setOnGestureClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Taps on either the image or its surrounding layout close the screen.
		case R.id.gesture:
		case R.id.gesture_parent:
			finish();
			break;
		}

	}

	private void showBitmap(String path) {
		mCurrentBitmap = createBitmap(path);
		if (mCurrentBitmap != null) {
			mGestureImageView.setBitmap(mCurrentBitmap);
		}
	}

	private Bitmap createBitmap(String fileName) {
		Bitmap nBitmap = null;
		if (fileName != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				nBitmap = BitmapFactory.decodeFile(fileName, options);
				// A width or height of -1 after the bounds pass means the file could not be
				// decoded as an image.
				if (options.outWidth == -1 || options.outHeight == -1) {
					nBitmap = null;
				} else {
					// 像素过多时缩小一半，避免内存不足
					if (options.outWidth * options.outHeight > 10 * 1024 * 1024) {
						options.inSampleSize = 2;
					}
					options.inJustDecodeBounds = false;
					nBitmap = BitmapFactory.decodeFile(fileName, options);
				}

			} catch (OutOfMemoryError e) {
				// On running out of memory, a fresh Options object decodes at half size directly,
				// without a bounds pass.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				nBitmap = BitmapFactory.decodeFile(fileName, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nBitmap;
	}
}
