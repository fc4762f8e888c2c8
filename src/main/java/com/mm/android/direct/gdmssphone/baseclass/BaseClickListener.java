/*
 * Base click listener that reports every click to Flurry, keyed by the clicked view's id as a
 * decimal string.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.view.View;

import com.flurry.android.FlurryAgent;

public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        FlurryAgent.logEvent(String.valueOf(view.getId()));
        FlurryAgent.onEvent(String.valueOf(view.getId()));
    }
}
