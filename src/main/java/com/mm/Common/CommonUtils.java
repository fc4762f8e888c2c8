package com.mm.Common;

import android.content.Context;

/**
 * Screen unit helpers for the play window.
 */
public class CommonUtils {

	public static int dp2Px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
