/*
 * Opens a door on a door-access device off the UI thread and reports an error code to a listener.
 * doInBackground looks up the device's login handle, sends an access-open control command for
 * channel mTypeNumber, and returns 0 on success or an error code. onPostExecute then passes that
 * code to IUnlockTask on the UI thread. A cancelled task only logs and never calls the listener.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

public class DoorUnlockTask extends AsyncTask<String, Integer, Integer> {

	private DoorDevice mDevice;
	private int mTypeNumber;
	private IUnlockTask mCallback;

	public interface IUnlockTask {
		void onUnlockResult(int errorcode);
	}

	public DoorUnlockTask(DoorDevice device, int num, IUnlockTask callback) {
		mDevice = device;
		mCallback = callback;
		mTypeNumber = num;
	}

	@Override
	protected void onCancelled(Integer result) {
		Log.d("apptest", "cannel");
	}

	@Override
	protected Integer doInBackground(String... params) {

		int errorcode = 0;

		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
		LogHelper.d("UnlockDoor", "-----------------------loginHandle--"
				 + loginHandle.handle,null);
		// A zero handle means there is no usable login, so the login's own error code is returned
		// and the device is never contacted.
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		} else {
			NET_CTRL_ACCESS_OPEN param = new NET_CTRL_ACCESS_OPEN();
			param.nChannelID = mTypeNumber;
			param.szTargetID = null;
			boolean ret = INetSDK.ControlDevice(loginHandle.handle, 254,
					param, 5000);// 254命令ID
			if (ret) {
				return 0;
			} else {
				LogHelper.d("UnlockDoor", "-----------------------ret----" + ret,
						null);
				// The SDK's last error is read straight after the failed call so that it describes
				// this command.
				errorcode = INetSDK.GetLastError();
				return errorcode;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mCallback != null) {
			mCallback.onUnlockResult(result);
		}
	}
}
