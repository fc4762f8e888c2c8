/*
 * A serializable list entry pairing a display title and an id with a checked flag, so item lists
 * can travel in intent extras and saved-state bundles.
 */
package com.mm.android.direct.commonSpinner;

import java.io.Serializable;

public class CommonSpinnerItem implements Serializable{
	public CommonSpinnerItem(String title, int id) {
		super();
		this.title = title;
		this.id = id;
	}
	
	
	private static final long serialVersionUID = 1L;
	public String title;
	public int id;
	public boolean isChecked = false;
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
