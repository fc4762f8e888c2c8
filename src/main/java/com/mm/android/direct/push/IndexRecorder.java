package com.mm.android.direct.push;

/**
 * Remembers which row of which section opened the spinner, so its result goes back there.
 */
public class IndexRecorder {

	private int mSection;

	private int mIndex;

	public IndexRecorder(int section, int index) {
		setSectionAndIndex(section, index);
	}

	public void setSectionAndIndex(int section, int index) {
		this.mSection = section;
		this.mIndex = index;
	}

	public int getSection() {
		return mSection;
	}

	public int getIndex() {
		return mIndex;
	}
}
