package com.mm.android.direct.devicemanager;

import java.io.Serializable;

/**
 * One row of CommonCheckAdapter: a title with its check state. Serializable so item lists can
 * travel in a Bundle ("data").
 */
public class CommonItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private boolean isChecked = false;

	public CommonItem(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
