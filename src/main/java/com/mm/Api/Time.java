package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time as epoch seconds, as the player reports it in onPlayerTime and onFileTime.
 */
public class Time {
	private final long seconds;

	public Time(long sec) {
		this.seconds = sec;
	}

	public long toSeconds() {
		return seconds;
	}

	/** Local clock time, HH:mm:ss. */
	public String toShortString() {
		return format("HH:mm:ss");
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
	}
}
