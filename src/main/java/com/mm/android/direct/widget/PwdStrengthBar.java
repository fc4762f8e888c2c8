package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Password strength bar: fills the part of its width given by a score of 0 to 100
 * (StringUtility.getPwdStrength), red while weak, orange when medium, green when strong.
 */
public class PwdStrengthBar extends View {
	private final Paint mPaint = new Paint();
	private int mScore;

	public PwdStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateBar(int score) {
		mScore = Math.max(0, Math.min(100, score));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mScore < 50 ? Color.RED : mScore < 70 ? 0xFFFF9800 : 0xFF4CAF50);
		canvas.drawRect(0, 0, getWidth() * mScore / 100f, getHeight(), mPaint);
	}
}
