/*
 * onViewCreated turns the arguments into an access-point record and starts SetDeviceSSIDTask,
 * whose result comes back to onSetDeviceSSIDResult. On success a worker thread logs in repeatedly
 * until the device answers, logs out, and saves the device with the channel count the login
 * reported. It then hands the new id to the UI thread to open the next step. Every failure goes
 * through fail(), which shows a toast and pops back. mStop is set when the view is destroyed and
 * is checked between these steps, so a screen the user has left neither saves nor navigates.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.buss.device.SetDeviceSSIDTask;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.UUID;

/**
 * Second step: sends the Wi-Fi name and password to the device, waits until the device answers a
 * login on that network, stores it (Device, DoorDevice for "type" 1, AlarmBoxDevice for "type" 2)
 * and goes on to Step3Fragment with its "deviceId".
 */
public class Step2Fragment extends BaseFragment implements SmartConfigActivity.OnKeyDownListener,
		SetDeviceSSIDTask.SetDeviceSSIDListener {
	/** The port the device answers on, as for the soft-AP set-up. */
	private static final String PORT = "25001";
	/** Login tries while waiting for the device, one every WAIT_MS. */
	private static final int TRIES = 12;
	/**
	 * 12 tries with 5 s pauses give the device about a minute of waiting to join the network.
	 */
	private static final int WAIT_MS = 5000;

	/**
	 * volatile because it is written on the main thread in onDestroyView and read by the login
	 * thread.
	 */
	private volatile boolean mStop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartconfig_step2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getActivity();
		// Cancel stays off while the device is being configured; fail() turns it back on.
		if (activity instanceof SmartConfigActivity) {
			((SmartConfigActivity) activity).setStep(2);
			((SmartConfigActivity) activity).setCancelBtnEnable(false);
		}
		// The arguments must hold ssid and ssidPassword; if either is missing, this throws.
		Bundle b = getArguments();
		String ssid = b.getString("ssid");
		String ssidPwd = b.getString("ssidPassword");
		NET_WLAN_ACCESSPOINT_INFO info = new NET_WLAN_ACCESSPOINT_INFO();
		info.szSSID = ssid.getBytes();
		// 0: an open network; 3: AES, the cipher of a WPA2 network.
		info.nEncrAlgr = ssidPwd.length() == 0 ? 0 : 3;
		new SetDeviceSSIDTask(this, b.getString("devSN"), b.getString("devUsername"),
				b.getString("devPassword"), info, ssidPwd).execute();
	}

	@Override
	public void onDestroyView() {
		mStop = true;
		super.onDestroyView();
	}

	@Override
	public void onSetDeviceSSIDResult(int result) {
		// Only 1 counts as success.
		if (result != 1) {
			fail();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bundle b = getArguments();
				NET_DEVICEINFO_Ex info = new NET_DEVICEINFO_Ex();
				long handle = 0;
				// Stops at the first non-zero handle, after TRIES attempts, or once mStop is set.
				for (int i = 0; i < TRIES && handle == 0 && !mStop; i++) {
					handle = INetSDK.LoginEx2(b.getString("devSN"), Integer.parseInt(PORT),
							b.getString("devUsername"), b.getString("devPassword"), 20, null, info, -1);
					// A pause only follows a failed login, so a success moves on at once.
					if (handle == 0) {
						try {
							sleep(WAIT_MS);
						} catch (InterruptedException e) {
							// An interrupt ends the thread without reporting a failure.
							return;
						}
					}
				}
				if (handle == 0) {
					if (!mStop) {
						fail();
					}
					return;
				}
				// The login only proves the device is on the network; info keeps the channel count
				// it reported.
				INetSDK.Logout(handle);
				if (mStop) {
					return;
				}
				final int deviceId = saveDevice(b, info.nChanNum);
				final Activity activity = getActivity();
				if (mStop || activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (deviceId == -1) {
							fail();
							return;
						}
						if (activity instanceof SmartConfigActivity) {
							((SmartConfigActivity) activity).setDeviceId(deviceId);
						}
						// The same argument bundle is passed on, so the next step gets the Wi-Fi
						// and device fields plus deviceId.
						Bundle args = getArguments();
						args.putInt("deviceId", deviceId);
						Step3Fragment next = new Step3Fragment();
						next.setArguments(args);
						// commitAllowingStateLoss does not throw if the activity has already saved
						// its state.
						getFragmentManager().beginTransaction().replace(R.id.fragment_comment, next)
								.commitAllowingStateLoss();
					}
				});
			}
		}.start();
	}

	/** Stores the device as its caller's type; returns its id, or -1. */
	private int saveDevice(Bundle b, int channelCount) {
		// 1 picks the door type and 2 the alarm-box type; every other value, 0 included, makes a
		// plain Device.
		int type = b.getInt("type");
		Device d;
		if (type == 1) {
			DoorDevice door = new DoorDevice();
			door.setSubscribe(b.getInt("devSubscribe"));
			door.setSoundOnly(b.getInt("devSoundOnly"));
			door.setmRoomNo(b.getString("devRoomNo"));
			d = door;
		} else if (type == 2) {
			d = new AlarmBoxDevice();
		} else {
			d = new Device();
			d.setPreviewType(b.getInt("devPreviewType"));
			d.setPlaybackType(b.getInt("devPlaybackType"));
		}
		d.setType(type);
		d.setDeviceName(b.getString("devName"));
		// The serial number is stored as the address, the same value the login used.
		d.setIp(b.getString("devSN"));
		d.setPort(PORT);
		d.setUserName(b.getString("devUsername"));
		d.setPassWord(b.getString("devPassword"));
		d.setChannelCount(channelCount);
		d.setUid(UUID.randomUUID().toString());
		d.setDeviceType(0);
		if (!DeviceManager.instance().addDevice(d)) {
			return -1;
		}
		// The id is read from the "devices" sequence after the insert; a -1 from it is returned,
		// and the caller treats it as failure.
		int deviceId = DBHelper.instance().getSequence("devices");
		// Only type 0 gets channel rows: one per reported channel, plus 20 alarm outputs.
		if (deviceId != -1 && type == 0) {
			ChannelManager.instance().insertChannelsByDid(deviceId, channelCount, getString(R.string.remote_chn_num));
			AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getString(R.string.fun_alarm_out));
		}
		return deviceId;
	}

	private void fail() {
		final Activity activity = getActivity();
		// Nothing is shown once the fragment has left its activity or its view is gone.
		if (activity == null || mStop) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(R.string.smartconfig_msg_config_faild);
				if (activity instanceof SmartConfigActivity) {
					((SmartConfigActivity) activity).setCancelBtnEnable(true);
				}
				getFragmentManager().popBackStack();
			}
		});
	}

	/** Back is held while the device is being configured. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode != KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
