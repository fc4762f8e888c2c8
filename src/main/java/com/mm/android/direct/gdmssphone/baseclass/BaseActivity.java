/*
 * Base screen class that ties each activity into EventBus and the application's activity list,
 * records Flurry page timing, and offers shared helpers for alerts, toasts, one progress dialog
 * and the soft keyboard. onCreate registers with the default EventBus and adds this activity to
 * MyApplication; onDestroy unregisters, hides the keyboard and dismisses the progress dialog. When
 * the Flurry preference is on, onStart opens a timed event named after the class and onStop closes
 * it under the same cached name. The progress dialog lives in one field: showing reuses it, and
 * hiding dismisses and releases it.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.logic.utility.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity {
    /**
     * Prefix that marks page-timing events, keeping them apart from the id-named click events that
     * BaseClickListener logs.
     */
    private final static String PAGE_PRE = "page_";
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private String mPageName = null;
    private AlertDialog.Builder mDialog = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, so the bus stops delivering
        // events to the activity once it is destroyed.
        EventBus.getDefault().register(this);
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The keyboard is hidden and the progress dialog dismissed at teardown, so neither stays
        // attached to a window that is going away.
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference is read again in onStop, so tracking follows the current setting each
        // time rather than a value cached at creation.
        if (SharedPreferUtility.enableFlurry(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            // The page name is built once per instance from the name relative to the app package,
            // e.g. app package com.a and class com.a.ui.LoginActivity give
            // "page_ui.LoginActivity".
            if (mPageName == null) {
                mPageName = PAGE_PRE + getLocalClassName();
            }
            // Passing true makes this a timed event, which stays open until onStop calls
            // endTimedEvent with the same mPageName.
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
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    /**
     * Shows a dialog that back-press cannot cancel and whose single positive button only closes
     * it; the shown dialog and the value 1 are passed to CommonUtils.setAlertButtonCenter.
     */
    protected void showAlertDialog(final String msg, final String confirmMsg) {
        mDialog = new AlertDialog.Builder(this);
        mDialog.setCancelable(false);
        mDialog.setMessage(msg);
        CommonUtils.setAlertButtonCenter(mDialog.setPositiveButton(confirmMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show(), 1);
    }

    protected void showAlertDialog(final int msgId, final int confirmMsgId) {
        showAlertDialog(getString(msgId), getString(confirmMsgId));
    }

    protected void showToast(final int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String message) {
        // The toast is posted through runOnUiThread, so callers on worker threads may use this
        // method too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast per activity is created on first use and then reused with new text,
                // instead of a new toast being built on every call.
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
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
            // If the dialog is already visible, the call returns without changing its message or
            // cancelable flag.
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
        // Only a dialog that is showing is dismissed and dropped; the next showProgressDialog then
        // builds a fresh one.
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
        // The keyboard is hidden through the root content view's window token, so it works no
        // matter which child view holds focus.
        if (im.isActive() || getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    // 显示输入法
    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // A forced show is requested for the focused view when the input method is inactive or
        // some view has focus.
        if (!im.isActive() || getCurrentFocus() != null) {
            im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }
}
