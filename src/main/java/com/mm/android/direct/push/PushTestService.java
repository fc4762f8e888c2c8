/*
 * Produces simulated push events for one stored device by building a "::"-separated message string
 * and passing it to the CCTV or door data center. A static instance is set when Android creates
 * the service and cleared on destroy; getInstance falls back to constructing one directly. The
 * static startPush flag gates the Handler: onCreate or startPush posts a delayed message, and when
 * it fires while the flag is still set, the handler looks up the device, sends one event and
 * advances mPushId. stopPush clears the flag, so a message already queued does nothing.
 */
package com.mm.android.direct.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.c2dm.DoorDataCenter;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PushTestService extends Service {
	private static final String TAG = "PushTestService";
	public static PushTestService instance = null;

	private Context context;
	// Decides both how the device is looked up and which data center receives the message. Stays
	// CCTV until initPushService changes it.
	private PUSH_RESOURCE pushResource = PUSH_RESOURCE.CCTV;
	private int devID = -1;
	private int channelId = 0;
	private String type = "2";
	private int mPushId = 0;
	
	// Static, so it is shared by every instance, including one made through getInstance.
	public static boolean startPush = false;
	
	public enum PUSH_RESOURCE {
		CCTV, DOOR,
	}
	
	public static PushTestService getInstance() {
		if (instance == null) {
			instance = new PushTestService();
		}
		return instance;
	}
	
	// Sets the context later passed to the data center. onCreate does not set it, so this call is
	// what makes that context non-null.
	public void initPushService(Context context, PUSH_RESOURCE pResource, int deviceID) {
		this.context = context;
		this.pushResource = pResource;
		this.devID = deviceID;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected String getCurrentTime() {
		long currenttime = System.currentTimeMillis();
		Date myDate = new Date(currenttime);
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = ft.format(myDate);
		return dateStr;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"simlutePush", Context.MODE_PRIVATE);
		// A stored device id above zero starts an event automatically after 2 seconds; 0 or the
		// default -1 leaves the service idle.
		devID = sharedPreferences.getInt("deviceId", -1);
		if (devID > 0) {
			startPush = true;
			mHandler.sendEmptyMessageDelayed(0x1001, 2000);
		}
		Log.i(TAG, "PushTestService->onCreate,devID="+devID);
	}

	public void startPush() {
		startPush = true;
		// Waits 10 seconds before the event. The handler posts no further message, so each call
		// yields at most one event.
		mHandler.sendEmptyMessageDelayed(0x1001, 10000);
	}

	public void stopPush() {
		Log.i(TAG, "PushTestService->stopPush");
		startPush = false;
		devID = -1;
		mPushId = 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "PushTestService->onDestroy");
		if (instance != null) {
			instance = null;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1001:
				// Checked when the message is delivered, so a stopPush between posting and
				// delivery suppresses the event.
				if (startPush) {
					String uid = null;
					String devName = null;
					switch (pushResource) {
					case CCTV:
						Device device = DeviceManager.instance().getDeviceByID(devID);
						if (device != null) {
							uid = device.getUid();
							devName = device.getDeviceName();
						} else {
							// Returning here skips the increment of mPushId, so the next
							// successful event reuses the same number.
							return;
						}
						break;
					case DOOR:
						DoorDevice doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(devID);
						if (doorDevice != null) {
							uid = doorDevice.getUid();
							devName = doorDevice.getDeviceName();
						} else {
							return;
						}
						break;
					default:
						break;
					}
					
					// Fields in order: a device-name tag followed by mPushId, then uid, channel,
					// event kind, current time, fixed zeros and type. The reminder appends an
					// event-detail block.
					String msgStr = "<" +  devName + ">模拟推送"+ mPushId + "::" + uid+"::"+ channelId + "::CallNoAnswered::" 
							+ getCurrentTime() + "::0::" +  type + "::0::0";
					String reminder = "::||{EventDetail:{CallId:2}}";
					
					if (pushResource == PUSH_RESOURCE.CCTV) {
						CCTVDataCenter.instance().handleMessage(context, msgStr + reminder); 
					} else {
						DoorDataCenter.instance().handleMessage(context, msgStr + reminder);
					}
					
					mPushId++;
				}
				break;
			}
		};
	};

}
