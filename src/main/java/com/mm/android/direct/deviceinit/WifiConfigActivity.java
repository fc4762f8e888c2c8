/*
 * The Next button starts a polling loop on mHandler. run() executes once a second, restarts the
 * NetSDK device search every fifth tick, and gives up after 60 ticks. Each search answer arrives
 * in invoke(), which keeps only the first answer whose serial matches mSN and posts one outcome
 * message. Handling any outcome first calls clearSrc, which hides the dialog, cancels the loop and
 * stops the search.
 */
package com.mm.android.direct.deviceinit;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.utility.NetWorkUtility;
import com.mm.logic.utility.StringUtility;

/**
 * Wi-Fi path of device initialisation: shows the phone's Wi-Fi network, which the device joins,
 * then looks for the device with serial "devSN" on it as EditActivity does (a search every 5 s
 * for 60 s) and opens DeviceInitActivity for it. Result 40004 is passed up.
 */
public class WifiConfigActivity extends BaseActivity implements Runnable, CB_fSearchDevicesCB {
	/**
	 * what codes for mHandler; TIME_OUT is counted in one-second ticks of run().
	 */
	private static final int SEARCH_SUCCESS = 1;
	private static final int SEARCH_FAILD = 2;
	private static final int NOT_INIT = 3;
	private static final int TIME_OUT = 60;

	private String mSN;
	/**
	 * Handle of the running NetSDK search; 0 means none is running.
	 */
	private long mSearchHandle = 0;
	/**
	 * Tick counter of run(); Next resets it to 0.
	 */
	private int tag;
	/**
	 * Set on the first matching device so that later answers are ignored; Next resets it.
	 */
	private boolean isFinish;
	private DEVICE_NET_INFO_EX devicNetInfo;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any outcome ends the loop and the search before it is acted on.
			clearSrc();
			switch (msg.what) {
			case SEARCH_SUCCESS:
				Intent intent = new Intent(WifiConfigActivity.this, DeviceInitActivity.class);
				intent.putExtra("devicNetInfo", devicNetInfo);
				// Request code 100 is matched in onActivityResult.
				startActivityForResult(intent, 100);
				break;
			case SEARCH_FAILD:
				showToast(R.string.device_init_search_failed);
				break;
			case NOT_INIT:
				showToast(R.string.device_init_not_init);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_init_wifi_config);
		mSN = getIntent().getStringExtra("devSN");
		((TextView) findViewById(R.id.title_center)).setText(R.string.add_devices_wifi);
		ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWorkUtility.checkWIFI(WifiConfigActivity.this)) {
					showToast(R.string.smartconfig_msg_no_wifi);
					return;
				}
				showProgressDialog(getString(R.string.device_init_searching), false);
				// Reset before posting so that a second press starts a fresh 60-tick search.
				tag = 0;
				isFinish = false;
				mHandler.post(WifiConfigActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String ssid = "";
		if (NetWorkUtility.checkWIFI(this)) {
			WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo();
			if (info != null && info.getSSID() != null) {
				// getSSID returns the name wrapped in double quotes, which are stripped for
				// display.
				ssid = info.getSSID().replaceAll("\"", "");
			}
		}
		((TextView) findViewById(R.id.ssid)).setText(ssid);
	}

	@Override
	protected void onDestroy() {
		// Stops the loop and the search so that neither outlives the screen.
		clearSrc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 40004 from request 100 is passed up, closing this screen too.
		if (requestCode == 100 && resultCode == 40004) {
			setResult(40004);
			finish();
		}
	}

	@Override
	public void run() {
		// On ticks 0, 5, 10 and so on, the old search is stopped and a new one started. Each
		// search therefore runs about 5 s. At tick 60 one more is started and is stopped by
		// clearSrc when SEARCH_FAILD is handled.
		if (tag % 5 == 0) {
			if (mSearchHandle != 0) {
				INetSDK.StopSearchDevices(mSearchHandle);
				mSearchHandle = 0;
			}
			mSearchHandle = INetSDK.StartSearchDevices(this);
		}
		// Tick 60 comes after 60 delayed posts, about 60 s after Next; the loop ends by not
		// posting again.
		if (tag == TIME_OUT) {
			mHandler.obtainMessage(SEARCH_FAILD).sendToTarget();
		} else {
			tag++;
			mHandler.postDelayed(this, 1000);
		}
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX info) {
		// The serial bytes are made a String and compared with mSN, ignoring case; answers for
		// other devices, and any after the first match, return here.
		if (isFinish || mSN == null || !mSN.equalsIgnoreCase(StringUtility.byteArray2String(info.szSerialNo))) {
			return;
		}
		// Set before messaging, so that a repeat answer arriving before clearSrc stops the search
		// is dropped.
		isFinish = true;
		byte b[] = com.mm.android.direct.utility.StringUtility.getByteArray(info.byInitStatus);
		// Only a last byteInitStatus byte of 1 leads on to DeviceInitActivity; any other value
		// shows the not-initialised toast.
		if (b[b.length - 1] != 1) {
			mHandler.obtainMessage(NOT_INIT).sendToTarget();
		} else {
			// Kept in a field because the handler reads it when it builds the Intent.
			devicNetInfo = info;
			mHandler.obtainMessage(SEARCH_SUCCESS).sendToTarget();
		}
	}

	private void clearSrc() {
		hindProgressDialog();
		mHandler.removeCallbacks(this);
		if (mSearchHandle != 0) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}
}
