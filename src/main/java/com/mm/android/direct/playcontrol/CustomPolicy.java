package com.mm.android.direct.playcontrol;

import android.graphics.Rect;

import com.mm.uc.CellWindow;
import com.mm.uc.IWindowPolicy;
import com.mm.uc.PlayWindow;

/**
 * The screens' drag policy: a dragged cell swaps with a cell once it covers at least half of it.
 */
public class CustomPolicy implements IWindowPolicy {

	@Override
	public void initWindowPolicy(PlayWindow window) {
	}

	@Override
	public boolean isWindowSwapEventHappen(CellWindow target, CellWindow moving) {
		Rect t = new Rect();
		target.getHitRect(t);
		int left = (int) moving.getX();
		int top = (int) moving.getY();
		Rect m = new Rect(left, top, left + moving.getWidth(), top + moving.getHeight());
		if (!m.intersect(t)) {
			return false;
		}
		return 2L * m.width() * m.height() >= (long) t.width() * t.height();
	}
}
