package com.mm.android.direct.push;

/**
 * One row of the alarm type filter: the text shown and the key type the push list filters by.
 */
public class AlarmTypeItem {

	private String mShowType;

	private String mKeyType;

	public String getShowType() {
		return mShowType;
	}

	public void setShowType(String showType) {
		this.mShowType = showType;
	}

	public String getKeyType() {
		return mKeyType;
	}

	public void setKeyType(String keyType) {
		this.mKeyType = keyType;
	}
}
