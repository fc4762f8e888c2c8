/*
 * Asks the user to join the device's Wi-Fi access point and shows which network the phone is on.
 * While the fragment is being created, it registers a connectivity receiver, and it unregisters
 * that receiver in onDestroy. Each connectivity change reruns onUpdateWifiText on the UI thread,
 * which refreshes mNowSSID and the label. Next is refused while mNowSSID is empty. Otherwise the
 * gateway address of the current network is passed to step 3 as "deviceIP".
 */
package com.mm.android.direct.devicesoftap;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.utility.NetWorkUtility;

public class DeviceSoftAPStep2SetWifiFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_soft_ap_step2_setwifi, container, false);
		initUI(view);
		initUIData();
		return view;
	}

	@Override
	public void onDestroy() {
		// cancel listener
		if (getActivity() != null) {
			// The unregister call and the removal of the listener run only while an activity is
			// attached, matching the registration made in initData.
			getActivity().unregisterReceiver(mRececiver);
			mRececiver.setNetworkChangeListener(null);
		}
		super.onDestroy();
	}

	private NetworkChangeReceiver mRececiver;

	private void initData() {
		// Registration lets the activity route Back from this step to step 1.
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity()).onSetCurrentFragment(this);
		}
		mRececiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// getActivity() must be non-null here, unlike the guarded call above, because registration
		// needs a Context.
		getActivity().registerReceiver(mRececiver, intentFilter);
		mRececiver.setNetworkChangeListener(this);
	}

	private void initUI(View view) {
		View titleView = view.findViewById(R.id.deivce_soft_ap_step2_setwifi_title);
		TextView title = (TextView) titleView.findViewById(R.id.title_center);
		title.setText(R.string.device_soft_ap_config);

		ImageView back = (ImageView) titleView.findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(this);

		View goWifiConfig = view.findViewById(R.id.deivce_soft_ap_step2_setwifi_go_wifi_config);
		TextView wifiConnectedNext = (TextView) view.findViewById(R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next);
		goWifiConfig.setOnClickListener(this);
		wifiConnectedNext.setOnClickListener(this);

		mCurrentWifi = (TextView) view.findViewById(R.id.deivce_soft_ap_step2_setwifi_current_wifi);
	}

	private void initUIData() {
		onUpdateWifiText();
	}

	@Override
	public void onClick(View v) {
		if(UIUtility.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_image: {
			onGoStep1Fragment();
		}
			break;
		case R.id.deivce_soft_ap_step2_setwifi_go_wifi_config: {
			Intent wifiSettingIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			// Opens the system Wi-Fi settings; this fragment has no onActivityResult, so the label
			// updates through the connectivity receiver when the user switches networks.
			startActivityForResult(wifiSettingIntent, 99);
		}
			break;
		case R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next: {
			// next
			// if not wifi connected , not go next

			if ("".equals(mNowSSID)) {
				showToast(R.string.device_soft_ap_step2_no_wifi);
			} else {
				// A fresh Bundle starts the data that later steps add to and carry forward.
				Bundle bundle = new Bundle();
				bundle.putString("deviceIP", getIp());
				DeviceSoftAPStep3EditInfoFragment step3 = new DeviceSoftAPStep3EditInfoFragment();
				step3.setArguments(bundle);
				onReplaceFragment(step3);
			}
		}
			break;
		default:
			break;
		}
	}

	// get the gateway ip of the current wifi
	public String getIp() {
		WifiManager mWifiManager;
		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		long gatewayIp = mWifiManager.getDhcpInfo().gateway;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(String.valueOf((int) (gatewayIp & 0xFF)));
		stringBuffer.append('.');
		stringBuffer.append(String.valueOf((int) (gatewayIp >> 8 & 0xFF)));
		stringBuffer.append('.');
		stringBuffer.append(String.valueOf((int) (gatewayIp >> 16 & 0xFF)));
		stringBuffer.append('.');
		stringBuffer.append(String.valueOf((int) (gatewayIp >> 24 & 0xFF)));
		return stringBuffer.toString();

	}

	private void onGoStep1Fragment() {
		DeviceSoftAPStep1GuideFragment step1 = new DeviceSoftAPStep1GuideFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, step1);
		ft.commitAllowingStateLoss();
	}

	private void onReplaceFragment(BaseFragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, fragment);
		ft.commitAllowingStateLoss();
	}

	private TextView mCurrentWifi;

	/**
	 * mNowSSID is rewritten on every call, with empty meaning "no usable Wi-Fi", which is the
	 * value the Next button checks.
	 */
	private void onUpdateWifiText() {
		if (!NetWorkUtility.checkWIFI(getActivity())) {
			mCurrentWifi.setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
			mNowSSID = "";
			return;
		}
		WifiManager mWifiManager;
		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
		mNowSSID = "";
		if (wifiinfo != null) {
			// getSSID may return the name wrapped in double quotes, for example "\"Cam\"", which
			// becomes Cam.
			mNowSSID = wifiinfo.getSSID().replaceAll("\"", "");
		}
		// The platform reports this placeholder when the SSID cannot be read, so it is treated
		// like no connection.
		if (mNowSSID.equals("<unknown ssid>")) {
			mNowSSID = "";
		}
		if ("".equals(mNowSSID)) {
			mCurrentWifi.setText(getString(R.string.device_soft_ap_current_wifi) + getString(R.string.device_soft_ap_step2_no_wifi_state));
		} else {
			mCurrentWifi.setText(getString(R.string.device_soft_ap_current_wifi) + mNowSSID);
		}
	}

	/**
	 * Null until onUpdateWifiText first runs from onCreateView, which happens before any button
	 * can be clicked.
	 */
	private String mNowSSID;

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * The receiver may call this off the UI thread, so the label update is posted to
	 * runOnUiThread; nothing happens once the fragment is detached.
	 */
	@Override
	public void onNetworkChange() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onUpdateWifiText();
				}
			});
		}
	}
}
