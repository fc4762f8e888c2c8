/*
 * Holds one shared progress dialog and one shared toast, reached through the lazily created
 * singleton from instance(). The two showProgressDialog overloads act as a toggle: a call while a
 * dialog is up dismisses it instead of showing another, and a 500 ms gate since the last
 * successful show rejects rapid repeats. dismissProgressDialog clears the stored dialog, and the
 * showToast overloads post their work to the UI thread and reuse one Toast.
 */
package com.mm.android.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.g_CMOB_XU.R;

public class DialogHelper {
	protected DialogHelper() {
	}

	private static DialogHelper mInstance;

	public synchronized static DialogHelper instance() {
		if (mInstance == null) {
			mInstance = new DialogHelper();
		}
		return mInstance;
	}

	private Toast mToast = null;
	private AlertDialog mProgressDialog;
	/**
	 * Time of the last successful show; starting at 0 lets the first call pass the 500 ms gate.
	 */
	private long mCurrentTime;

	public boolean showProgressDialog(Activity activity, boolean isCancelable) {
		if(activity.isFinishing()){
			return false;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgressDialog();
			return false;
		}
		long tm = System.currentTimeMillis();
		// Example: a call 300 ms after a dialog was shown returns false without creating one.
		if (tm - mCurrentTime < 500 || activity.isFinishing()) {
			return false;
		}
		mProgressDialog = new AlertDialog.Builder(activity).setCancelable(isCancelable).create();
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.progress_dialog);

		mCurrentTime = System.currentTimeMillis();;
		return true;
	}

	public boolean showProgressDialog(Activity context,
			boolean isCancelable, int msg) {
		if(context.isFinishing()){
			return false;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgressDialog();
			return false;
		}
		long tm = System.currentTimeMillis();
		if (tm - mCurrentTime < 500 || context.isFinishing()) {
			return false;
		}
		// this dialog is always cancelable
		mProgressDialog = new AlertDialog.Builder(context).setCancelable(true).create();
		mProgressDialog.show();
		View v = View.inflate(context, R.layout.progress_dialog, null);
		TextView textView = (TextView) v.findViewById(R.id.progress_text);
		textView.setVisibility(View.VISIBLE);
		// msg is a string resource id, passed to setText(int).
		textView.setText(msg);
		mProgressDialog.setContentView(v);

		mCurrentTime = System.currentTimeMillis();
		return true;
	}

	public void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					// The reference is cleared only when the dialog was showing; a hidden one
					// stays stored.
					mProgressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showToast(final Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					// One toast is reused and its text replaced, so rapid calls update it instead
					// of queueing. It uses the application context so no activity is kept alive.
					if (mToast == null) {
						mToast = Toast.makeText(activity.getApplicationContext(),
								resId, Toast.LENGTH_SHORT);
					}
					mToast.setText(resId);
					mToast.show();
				}

			}
		});

	}

	public void showToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					// Shares the toast with the resource-id overload; whichever runs first creates
					// it.
					if (mToast == null) {
						mToast = Toast.makeText(activity.getApplicationContext(),
								text, Toast.LENGTH_SHORT);
					}
					mToast.setText(text);
					mToast.show();
				}

			}
		});

	}

}
