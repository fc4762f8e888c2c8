package com.mm.android.direct.widget.timebar;

/**
 * One stretch of the time bar that holds records: start and end in seconds from the bar's start.
 */
public class ClipRect {
	public final long start;
	public final long end;

	public ClipRect(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
