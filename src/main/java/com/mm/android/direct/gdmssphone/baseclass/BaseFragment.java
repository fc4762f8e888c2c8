/*
 * Base for support-library fragments that gives each fragment the same EventBus registration,
 * Flurry page timing, dialog, toast and keyboard helpers as the activity bases, with the host
 * activity as context. onAttach stores the host as an IEventHandler when it implements that
 * interface, and sendToActivity forwards messages through it. EventBus registration spans onCreate
 * to onDestroy, while the keyboard and progress dialog are cleared earlier, in onDestroyView.
 * Back-key handling goes through one static listener shared by every fragment, which the static
 * onBackKeyDown consults. Each subclass must implement handleMessage.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.logic.utility.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    private final static String PAGE_PRE = "page_";
    private ProgressDialog mProgressDialog = null;
    private Toast mToast = null;
    private String mPageName = null;
    private AlertDialog.Builder mDialog = null;
    /**
     * Holds the host activity when it implements IEventHandler and stays null otherwise; while it
     * is null, sendToActivity does nothing.
     */
    public IEventHandler mEventHandler;

    /**
     * Because this field is static, one listener serves every BaseFragment instance: each
     * setOnBackKeyLister call replaces the last one, and the reference is kept until it is
     * replaced.
     */
    private static onKeyDownLister mKeyLister = null;

    /**
     * Each concrete fragment must implement this; no code in this class calls it.
     */
    public abstract void handleMessage(Message msg);


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, not onDestroyView, so events
        // still arrive while the fragment's view is torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity serves as context, both for the preference check and for the session
        // calls on older API levels.
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(getActivity());
            }
            if (mPageName == null) {
                // Unlike the activity bases, the simple class name is used, so DeviceListFragment
                // becomes "page_DeviceListFragment" whatever its package.
                mPageName = PAGE_PRE + getClass().getSimpleName();
            }
            // The timed event opened here is closed by endTimedEvent with the same cached name in
            // onStop.
            FlurryAgent.logEvent(mPageName, true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (SharedPreferUtility.enableFlurry(getActivity())) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(getActivity());
            }
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleanup happens here, while getActivity() is still attached and the content view still
        // exists, both of which hindSoftKeyboard needs.
        hindSoftKeyboard();
        hindProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 实例化处理接口
        if (activity instanceof IEventHandler) {
            this.mEventHandler = (IEventHandler) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 发消息给Activity处理
     *
     * @param msgId
     * @param args
     * @param fragmentId 标识对应的Fragment
     */
    public void sendToActivity(int msgId, Bundle args, int fragmentId) {
        // With no handler the message is silently dropped, so callers get no sign that the host
        // ignored it.
        if (mEventHandler != null)
            mEventHandler.handlerFragmentEvent(msgId, args, fragmentId);
    }

    /**
     * Fragment屏幕方向锁定方法
     *
     * @param autoSensor
     */
    protected void setRequestedOrientation(boolean autoSensor) {
        // The orientation is set on the host activity, so it applies to the whole screen and stays
        // in force after this fragment leaves until something changes it.
        if (autoSensor) {
            // 自动旋转
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // 锁定竖屏方向
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds a dialog on the host activity that cannot be cancelled by back-press and has one
     * positive button that only closes it; the shown dialog and 1 go to
     * CommonUtils.setAlertButtonCenter.
     */
    protected void showAlertDialog(final String msg, final String confirmMsg) {
        mDialog = new AlertDialog.Builder(getActivity());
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
        // When the fragment is detached, getActivity() is null and the toast is skipped without an
        // error.
        if (getActivity() != null) {
            showToast(getActivity().getString(resId));
        }
    }

    protected void showToast(final String message) {
        final Activity activity = getActivity();
        if ((activity != null)) {
            // The activity is captured once, so the runnable uses the same host even if the
            // fragment detaches before it runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One Toast per fragment is created on first use and then reused with new text
                    // on later calls.
                    if (mToast == null) {
                        mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(message);
                    }
                    mToast.show();
                }
            });
        }
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            // The dialog is bound to the host activity that exists at its first show; later calls
            // reuse it while it remains in the field.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
        } else {
            // A call while the dialog is visible returns without changing its message or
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
        // Fragment.getString needs the fragment to be attached to resolve the resource.
        String message = this.getString(resId);
        showProgressDialog(message, cancelable);
    }

    protected void hindProgressDialog() {
        // Only a showing dialog is dismissed and released; the next show creates a new one on the
        // current host.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    // 隐藏输入法
    protected void hindSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the root content view's token, so the view holding focus
        // does not matter.
        if (im.isActive() || getActivity().getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    // 显示输入法
    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || getActivity().getCurrentFocus() != null) {
            im.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A null handler makes this a no-op; obtainMessage takes a pooled Message already targeted at
     * this handler, then what, arg1 and arg2 are filled in.
     */
    protected void sendMessage(Handler handler, int what, int arg1, int arg2) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    protected void sendMessage(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        // The bundle is attached as the message data, and receivers read it back with getData().
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 重写退出键
     */
    public void setOnBackKeyLister(onKeyDownLister keyLister) {
        mKeyLister = keyLister;
    }

    /**
     * This is static so callers can consult it without a fragment instance; it returns the
     * listener's answer, or false when none is set.
     */
    public static boolean onBackKeyDown() {
        if (mKeyLister != null) {
            return mKeyLister.onBackPressed();
        }
        return false;
    }

    /**
     * The whole resource is decoded just to read its size, e.g. a 48x32 drawable yields {48, 32};
     * if decoding returns null the result stays {0, 0}.
     */
    protected int[] getImageSize(int imageId) {
        int[] size = new int[2];
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId);
        if (bitmap != null) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
        }
        return size;
    }

    public interface onKeyDownLister {
        boolean onBackPressed();
    }

}
