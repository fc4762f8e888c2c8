package com.mm.android.direct.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager with a page transition: in Stack the leaving page stays put (fading if fade is on)
 * while the next one slides over it. Adapters register each page under its position so it can be
 * found again.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Stack
	}

	private final HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				boolean stay = mEffect == TransitionEffect.Stack && position < 0 && position > -1;
				page.setTranslationX(stay ? -position * page.getWidth() : 0);
				page.setAlpha(stay && mFadeEnabled ? 1 + position : 1);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/** object null forgets the page at that position. */
	public void setObjectForPosition(Object object, int position) {
		if (object == null) {
			mObjects.remove(position);
		} else {
			mObjects.put(position, object);
		}
	}

	/** The child view of the page registered at that position, or null. */
	public View findViewFromObject(int position) {
		Object object = mObjects.get(position);
		PagerAdapter adapter = getAdapter();
		if (object == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, object)) {
				return child;
			}
		}
		return null;
	}
}
