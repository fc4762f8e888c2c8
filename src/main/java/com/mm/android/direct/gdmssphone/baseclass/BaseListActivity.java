/*
 * Base for list-based screens that adds Flurry page timing and helpers for toasts, one reusable
 * progress dialog and the soft keyboard. It does not register with EventBus and has no alert
 * helper. When the stored Flurry preference is on, onStart opens a timed event under a class-based
 * name cached in mPageName, and onStop closes it. onDestroy hides the keyboard and dismisses any
 * showing progress dialog.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;

public class BaseListActivity extends ListActivity {
    private final static String PAGE_PRE = "page_";
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private String mPageName = null;

    @Override
    protected void onDestroy() {
        // Teardown hides the keyboard and dismisses the progress dialog, so neither outlives the
        // list screen.
        super.onDestroy();
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference is re-read at every start and stop rather than cached.
        if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            // The name is built once from the app-relative class name, e.g. com.a.list.LogActivity
            // in app com.a gives "page_list.LogActivity".
            if (mPageName == null) {
                mPageName = PAGE_PRE + getLocalClassName();
            }
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(this);
            }
            // This closes the timed event opened in onStart under the same name.
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    protected void showToast(final int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String message) {
        // The toast is posted to the UI thread, and one Toast instance is reused, with only its
        // text replaced after the first call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseListActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
        } else {
            // A call made while the dialog is showing changes nothing and returns.
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.show();
    }

    protected void showProgressDialog(int resId, boolean cancelable) {
        String message = this.getString(resId);
        showProgressDialog(message, cancelable);
    }

    protected void hindProgressDialog() {
        // Only a showing dialog is dismissed and released; a later show creates a new one.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    // 隐藏输入法
    protected void hindSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The content view's token hides the keyboard whichever view holds focus.
        if (im.isActive() || getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    // 显示输入法
    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard onto the focused view when the input method is inactive or a view
        // has focus.
        if (!im.isActive() || getCurrentFocus() != null) {
            im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
