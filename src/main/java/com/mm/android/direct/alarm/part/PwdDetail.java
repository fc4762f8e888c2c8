package com.mm.android.direct.alarm.part;

import java.io.Serializable;

/**
 * A smart-lock credential: its shown name and the user id the lock knows it by.
 */
public class PwdDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mPwdName;

	private String mIdName;

	public PwdDetail(String pwdName, String idName) {
		this.mPwdName = pwdName;
		this.mIdName = idName;
	}

	public String getPwdName() {
		return mPwdName;
	}

	public void setPwdName(String pwdName) {
		this.mPwdName = pwdName;
	}

	public String getIdName() {
		return mIdName;
	}
}
