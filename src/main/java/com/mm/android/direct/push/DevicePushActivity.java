/*
 * Shows the user's remote and local devices with their push-subscription state, opens push
 * configuration for a tapped device, and re-subscribes devices that are waiting for it. initDate
 * builds one flat row list, mPushDevices, with two header rows and the devices of each expanded
 * section. myAdapter draws that list and stores each row's id in its name view's hint, which the
 * click handler reads back. Tapping a device logs into it on a background thread and starts
 * PushConfigActivity. updateRepush logs into every pending device in parallel, calls
 * startPushAlarm, and then drops the successful ids from the pending list.
 */
package com.mm.android.direct.push;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter and the background threads all read mPushDevices, and the re-push threads also write
 * prompts into its rows through setRepushPrompt.
 */
@SuppressLint("UseValueOf")
public class DevicePushActivity extends BaseActivity {
	private static final String TAG = "DevicePushFragment";
    private static final String THREADNAME = "DevicePushFragment_";
    /**
     * A counter added to THREADNAME so each thread in updateRepush has its own name, for example
     * DevicePushFragment_1 for the coordinating thread and _2, _3 for the per-device threads.
     */
    private int mThreadIndex = 0;
	private myAdapter adapter;
	private Handler mHandler = new Handler();

	
	/**
	 * Rows in display order: the remote header, then the remote devices if that section is
	 * expanded, then the local header, then the local devices if that section is expanded.
	 */
	private List<PushDevice> mPushDevices;
	private ImageView mRePushBtn = null;
	/**
	 * Ids still waiting to be re-subscribed. initDate loads this list from PushHelper, and
	 * updateRepush removes each id that succeeds.
	 */
	private ArrayList<Integer> mRepushDids ;
	private String mDeviceUID;
	
	/**
	 * Expanded state of the remote and local sections. Both start false, so the first screen shows
	 * only the two header rows until one is tapped.
	 */
	private boolean mOpenCloud;
	private boolean mOpenLocal;
	
	
	/**
	 * Negative ids that mark header rows. A negative id read back from a tapped row's hint means a
	 * header was tapped, not a device.
	 */
	private int REMOTE_TITLE = -1;
	private int LOCAL_TITLE = -2;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		//是否自动重新订阅
		Bundle extras = this.getIntent().getExtras();
		// When the activity is launched with isAutoRePush true, re-subscription is posted 50 ms
		// later on the main handler. That way it runs after onCreate has built the list, the
		// adapter and the views that updateRepush uses.
		if(extras != null) {
		    boolean isAutoRePush = extras.getBoolean("isAutoRePush", false);
		    if(isAutoRePush) {
		        //延时后再订阅
		        mHandler.postDelayed(new Runnable() {
		            public void run() {
		                updateRepush();
		            }
		        }, 50);
		    }
		}
		
		// initDate has to run before getViewElement, because getViewElement reads mRepushDids to
		// decide whether to show the re-push button.
		initDate();
		getViewElement(UIUtility.getRootView(this));
	}

	/**
	 * Rebuilds mPushDevices from scratch on every call, so it can run again after a section is
	 * toggled or a config screen returns. Only devices in expanded sections are added.
	 */
	private void initDate() {
		 if (mPushDevices == null) {
		 	mPushDevices = new ArrayList<PushDevice> ();
		 } else {
		 	mPushDevices.clear();
		 }
		
		ArrayList<Integer> tempDids = new ArrayList<Integer>();
		
		long nowTimes = System.currentTimeMillis();
		// Expired push counts are cleared, using the current time, before the subscription state
		// of any device is checked.
		PushManager.instance().delPushByTime(nowTimes); // 清除过期的推送次数
		
		PushDevice remoteTitle = new PushDevice();
        remoteTitle.setDeviceId(REMOTE_TITLE);
        mPushDevices.add(remoteTitle);
		if(mOpenCloud) {
            DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
            List<DeviceEntity> deviceEntities = deviceDao.getDeviceList();

            for (DeviceEntity deviceEntity : deviceEntities) {
                PushDevice pushDevice = new PushDevice();
                // Remote ids are shifted by 1000000 so they can't clash with local ids in the same
                // list. For example, cloud entity 5 becomes row id 1000005, and gotoPushConfig and
                // loginDevice subtract the same offset to find it again.
                if (PushManager.instance().isDeviceSubscribed(deviceEntity.getId() + 1000000)) {
                    tempDids.add(deviceEntity.getId() + 1000000);
                    pushDevice.setPushed(true);
                } else {
                    pushDevice.setPushed(false);
                }
                pushDevice.setDeviceId(deviceEntity.getId() + 1000000);
                pushDevice.setName(deviceEntity.getDeviceName());
                pushDevice.setShowPromt(false);
                mPushDevices.add(pushDevice);
            }
        }
		
		// The local header is added even when that section is collapsed, so the user can still tap
		// it to expand the section.
		PushDevice localTitle = new PushDevice();
	    localTitle.setDeviceId(LOCAL_TITLE);
	    mPushDevices.add(localTitle);
		if(mOpenLocal) {
			List<Device> devices = DeviceManager.instance().getAllDevice(0);
			for (Device device : devices) {
				PushDevice pushDevice = new PushDevice();
				if (PushManager.instance().isDeviceSubscribed(device.getId())) {
					tempDids.add(device.getId());
					pushDevice.setPushed(true);
				} else {
					pushDevice.setPushed(false);
				}
				pushDevice.setDeviceId(device.getId());
				pushDevice.setName(device.getDeviceName());
				pushDevice.setShowPromt(false);
				mPushDevices.add(pushDevice);
			}
			
		}
		
		 // A stored re-push list always wins. Only when none is stored are the subscribed ids
		 // found in this pass saved and used, and those cover only sections that were expanded at
		 // the time.
		 mRepushDids = PushHelper.instance().getRePushDeviceID(this);
		 if (mRepushDids == null) {
		 	PushHelper.instance().setRePushDeviceID(this, tempDids);
		 	mRepushDids = tempDids;
		 }

		// Ids with no row in the current list, for example in a collapsed section, are skipped
		// because getPushDeviceByDid returns null for them.
		for (Integer did : mRepushDids) {
			setRepushPrompt(did, R.string.push_refresh_prompt);
		}
		
 }
	
	/**
	 * Linear search that returns the first row whose id matches, or null. Passing -1 or -2 matches
	 * a header row.
	 */
	private PushDevice getPushDeviceByDid(int did){
		for (int i = 0; i < mPushDevices.size(); i++) {
			if (mPushDevices.get(i).getDeviceId() == did) {
				return mPushDevices.get(i);
			}
		}
		return null;
		
		
		
	}

	/**
	 * Turns on and sets a row's prompt text. getView shows it only for rows that are subscribed.
	 */
	private void setRepushPrompt(int did, int resId) {
		PushDevice pushDevice = getPushDeviceByDid(did);
		if (pushDevice != null) {
			pushDevice.setShowPromt(true);
			pushDevice.setPromt(getResources().getString(resId));
		}
	}
	private void getViewElement(View root) {
		    final ImageView Back = (ImageView) root
		            .findViewById(R.id.title_left_image);
		    Back.setVisibility(View.VISIBLE);
		    Back.setBackgroundResource(R.drawable.title_btn_back);
		    
		    Back.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            finish();
		            overridePendingTransition(R.anim.activity_right_back,
		                R.anim.activity_left_back);
		        }
		    });
			
			
			mRePushBtn = (ImageView) root.findViewById(R.id.title_right_image);
			mRePushBtn.setBackgroundResource(R.drawable.title_btn_repush);
			mRePushBtn.setVisibility(View.VISIBLE);
			// Runs the same re-subscription as the automatic path in onCreate. The button is
			// hidden just below when nothing is pending.
			mRePushBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateRepush();
				}
			});
			
			if(mRepushDids.isEmpty()) {
				mRePushBtn.setVisibility(View.INVISIBLE);
			}
			
			TextView title = (TextView) root.findViewById(R.id.title_center);
			title.setText(R.string.fun_push_config);

			// The adapter gets only a layout id. Its row count and row contents come from
			// mPushDevices through the overridden getCount and getView.
			adapter = new myAdapter(this, R.layout.device_push_item);
			ListView listView = (ListView) root
					.findViewById(R.id.device_listview);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView nameText = (TextView) view
							.findViewById(R.id.device_push_desc);
					// The device id is parsed from the hint that getView wrote, not taken from the
					// click position.
					final int deviceId = Integer.parseInt(nameText.getHint()
							.toString());
					// A header tap flips that section's expanded flag, rebuilds the list and
					// redraws it. No login happens.
					if(deviceId < 0) {
						if(deviceId == REMOTE_TITLE) {
							mOpenCloud = mOpenCloud? false: true;
						} else if(deviceId == LOCAL_TITLE) {
							mOpenLocal = mOpenLocal? false: true;
						}
						initDate();
						adapter.notifyDataSetChanged();
					} else {
						// A device tap shows a dialog that can't be cancelled, then logs in on a
						// new thread so the network work stays off the UI thread.
						mProgressDialog = ProgressDialog.show(DevicePushActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
						mProgressDialog.setCancelable(false);
						new Thread() {
							public void run() {
								long handle = loginDevice(deviceId, false);
								if (handle != 0) {
								    Integer alarmInCount = new Integer(0);
		                            boolean bRet = INetSDK.QueryIOControlState(handle,
		                                    1,
		                                    null, alarmInCount, 5000);
		                            // If the alarm-input query (type 1, 5000 ms timeout) fails,
		                            // the count passed to the config screen falls back to 0.
		                            if(!bRet) {
		                                alarmInCount = 0;
		                            }
									gotoPushConfig(handle, alarmInCount, deviceId);
								}
								
								// The login for this device id is released whether or not the
								// login succeeded, and the dialog is then dismissed on the main
								// thread through mHandler.
								LoginManager.instance().release(
			                         String.valueOf(deviceId));
								
								mHandler.post(new Runnable() {
									public void run() {
										dismissDialog();
									}
								});
							}
						}.start();
					}
				}
			});
	}
	
	
	/**
	 * True when the local device reports a VTO and has exactly one channel. It expects
	 * getDeviceByID to find the device.
	 */
	private boolean isVTODirectDevice(int deviceId){
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		return device.isHasVTO()&&device.getChannelCount()==1;
		
	}

	/**
	 * Looks up the device with the same id offset rule as loginDevice. Remote devices always send
	 * isDirectVTO false. Uses request code 0; the result comes back in onActivityResult.
	 */
	private void gotoPushConfig(long handle, int AlarmInCount, int deviceId) {
	    Device device = null;
	    if(deviceId >= 1000000) {
	        DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
	        DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
	        if(entity != null) {
	            device = entity.toDevice();
	        }
	        
	    } else {
	        device = DeviceManager.instance().getDeviceByID(deviceId);
	    }
		Intent i = new Intent();
		    if(deviceId >= 1000000){
		        i.putExtra("isDirectVTO", false);
		    }
			else
			{
				i.putExtra("isDirectVTO", isVTODirectDevice(device.getId()));
			}
		i.putExtra("name", device.getDeviceName());
		i.putExtra("deviceId",device.getId());
		i.putExtra("uid",  mDeviceUID);
		i.putExtra("alarmInCount", AlarmInCount);
		i.setClass(DevicePushActivity.this, PushConfigActivity.class);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		
		
	}
	
	/**
	 * Can be called more than once, because clearing the reference after dismissing makes later
	 * calls do nothing.
	 */
	private void dismissDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * The superclass's own item array is not used. Rows come from mPushDevices by position.
	 */
	private class myAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;
		
		@Override
		public int getCount() {
			return mPushDevices == null ? 0 : mPushDevices.size();
		}
		class ViewHolder {
			ImageView deviceIcon;
			TextView deviceName;
			TextView pushPrompt;
			TextView pushState;
			ImageView arrowIcon;
			View line;
		}
		
		public myAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in its tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_push_logo);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_push_desc);
				holder.deviceName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.pushPrompt = (TextView) convertView
						.findViewById(R.id.device_push_prompt);
				holder.pushState = (TextView) convertView
						.findViewById(R.id.device_push_state);
				 holder.arrowIcon = (ImageView) convertView
                         .findViewById(R.id.device_push_icon);
				 holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility and the arrow image are reset on every bind, because a recycled view may
			// last have shown a header row with its state and icon hidden.
			holder.pushPrompt.setVisibility(View.GONE);  
			holder.pushState.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.VISIBLE); 
			holder.arrowIcon.setImageResource(R.drawable.common_body_next_h);
			holder.deviceIcon.setVisibility(View.VISIBLE);
			PushDevice pushDevice = mPushDevices.get(position);
			int deviceId = pushDevice.getDeviceId();
			
			// Header rows use smaller text, no icon or state, a transparent background, and an
			// arrow that shows whether the section is expanded.
			if(deviceId == REMOTE_TITLE) {
				holder.pushState.setVisibility(View.GONE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceName.setHint(String.valueOf(deviceId));
				holder.deviceName.setText(R.string.remote_devices);
				holder.deviceName.setTextSize(14);
				if(mOpenCloud) {
				    holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
				}else{
				    holder.arrowIcon.setImageResource(R.drawable.cameralist_body_fold_n);				    
				}
				convertView.setBackgroundResource(com.zxing.captureview.R.color.transparent);
			} else if(deviceId == LOCAL_TITLE) {
				holder.pushState.setVisibility(View.GONE);
					holder.deviceIcon.setVisibility(View.GONE);
					holder.deviceName.setHint(String.valueOf(deviceId));
					holder.deviceName.setText(R.string.local_devices);
					holder.deviceName.setTextSize(14);
					if(mOpenLocal) {
					    holder.arrowIcon.setImageResource(R.drawable.cameralist_body_divideunfold_h);
					}else{
					    holder.arrowIcon.setImageResource(R.drawable.cameralist_body_fold_n);
					}
					convertView.setBackgroundResource(com.zxing.captureview.R.color.transparent);
			} else {
				String name = pushDevice.getName();
				
				holder.deviceName.setHint(String.valueOf(deviceId));
				holder.deviceName.setText(name);
				holder.deviceName.setTextSize(18);
				
				// A row that isn't subscribed shows the "closed" state text. A subscribed row
				// hides that text and shows its prompt only if one was set.
				if (!pushDevice.isPushed()) {
					holder.pushState.setText(R.string.push_closed);
				} else {
					holder.pushState.setVisibility(View.GONE);
					if (pushDevice.isShowPromt()) {
						holder.pushPrompt.setVisibility(View.VISIBLE);
						holder.pushPrompt.setText(pushDevice.getPromt());
					} else {
						holder.pushPrompt.setVisibility(View.GONE);
					}
				}
			}
			
			
			return convertView;
		}

	}
	
	/**
	 * Returns the handle from LoginModule, where 0 means failure. On failure it reports on the UI
	 * thread: in re-push mode it writes the last SDK error into the row's prompt; otherwise it
	 * shows a toast for the login error code and closes the dialog.
	 */
	private long loginDevice(final int deviceId, final boolean isRefresh) {
		long handle = 0;
	    Device device = null;
	    if(deviceId >= 1000000) {
	        DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
	        DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
	        if(entity != null) {
	            device = entity.toDevice();
	        }
	    } else {
	        device = DeviceManager.instance().getDeviceByID(deviceId);
	    }
	    final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
	    handle = loginHandle.handle;
		if (handle == 0) {
			Log.d(TAG, "login devcie failed:" + String.valueOf(deviceId));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isRefresh) {
						PushDevice pushDevice = getPushDeviceByDid(deviceId);
						if (pushDevice != null) {
							pushDevice.setPromt(
									ErrorHelper.getError(INetSDK.GetLastError(),
											 DevicePushActivity.this));
						}
					} else {
						showToast(ErrorHelper.getError(loginHandle.errorCode, DevicePushActivity.this));
						dismissDialog();
					}

				}
			});
		}

		return handle;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		System.gc();			
		// Only result codes 129 and 130 refresh the list, and the list is rebuilt only when the
		// result carries a deviceId extra. Any other code leaves the list as it is.
		if(resultCode == 130 || resultCode == 129)
		{
		    final int deviceId = data.getIntExtra("deviceId", -1);
			if(deviceId != -1){
				initDate();
			}
			adapter.notifyDataSetChanged();
		}		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Closes any open progress dialog so it isn't left attached to an activity that is being
		// destroyed.
		dismissDialog();
		super.onDestroy();
	}
	
	/**
	 * Returns at once when nothing is pending. Otherwise a coordinating thread gets the register
	 * id, starts one thread per pending device, waits for all of them, and then updates the list
	 * and the stored ids.
	 */
	private void updateRepush() {

		if (mRepushDids == null || mRepushDids.isEmpty()) {
			return;
		}

		
		mProgressDialog = ProgressDialog.show(DevicePushActivity.this, getString(R.string.common_msg_wait), getString(R.string.push_re_subscribe_wait));
		mProgressDialog.setCancelable(false);
		
		new Thread(THREADNAME+ ++mThreadIndex ) {
			public void run() {
				String registerID = PushHelper.instance().getRegisterID(DevicePushActivity.this);
				// Without a register id no device is tried, and the pending list stays as it was.
				if (registerID == null) {
					dismissDialog();
					showToast(R.string.push_subscribe_failed);
					return;
				} else {
					Log.d(TAG, "getRegisterID success");
				}

				final int devLength = mRepushDids.size();
				Log.d(TAG, "login device size " + devLength);
				// Every worker thread adds to this list, so each add is synchronized on it.
				final ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
				
				Thread[] OpenDeviceThread = new Thread[devLength];

				for (int i = 0; i < devLength; i++) {
					final Integer deviceID = mRepushDids.get(i);
					OpenDeviceThread[i] = new Thread(THREADNAME + ++mThreadIndex) {
						public void run() {
							final long handle = loginDevice(deviceID, true);
							if (handle != 0) {
							    if(deviceID >= 1000000) {
							        DeviceEntity deviceEntity = DeviceDao.getInstance(DevicePushActivity.this, "default").getDeviceById(deviceID - 1000000);
							        int Day = PushHelper.instance().getPeriodDay(DevicePushActivity.this,deviceID);
									// The period is in seconds: days times 24 times 3600, so 7
									// days gives 604800. Casting Day to long first makes the
									// multiplication happen in long.
									long period = (long) Day*24*3600;
							        HashMap<String,ArrayList<Integer>> pushMaps = new HashMap<String,ArrayList<Integer>>();
							        pushMaps = PushHelper.instance().getPushMap(deviceID);
							        // Remote devices are identified to startPushAlarm by their
							        // serial number; local devices use their uid.
							        boolean bStart = PushHelper.instance().startPushAlarm(handle, registerID, period, pushMaps, deviceEntity.getSN(), deviceEntity.getDeviceName());
                                if (bStart) {
                                        synchronized (hasPushedDid) { hasPushedDid.add(deviceID); }
                                        Log.d(TAG, "repush devcie success:" + String.valueOf(deviceID));
                                        setRepushPrompt(deviceID, R.string.push_push_success);
                                    } else {
                                        Log.d(TAG, "repush devcie failed:" + String.valueOf(deviceID));
                                        setRepushPrompt(deviceID, R.string.push_push_failed);
                                    }
							        // The login is released after every attempt that got a handle,
							        // whether the push succeeded or not.
							        LoginManager.instance().release(
					                         String.valueOf(deviceID));
							    } else {
							        Device device = DeviceManager.instance().getDeviceByID(deviceID);
							        int Day = PushHelper.instance().getPeriodDay(DevicePushActivity.this,deviceID);
							        long period = (long) Day*24*3600;
							        HashMap<String,ArrayList<Integer>> pushMaps = new HashMap<String,ArrayList<Integer>>();
							        pushMaps = PushHelper.instance().getPushMap(deviceID);
							        boolean bStart = PushHelper.instance().startPushAlarm(handle, registerID, period, pushMaps, device.getUid(), device.getDeviceName());
							        if (bStart) {
                                        synchronized (hasPushedDid) { hasPushedDid.add(deviceID); }
                                        Log.d(TAG, "repush devcie success:" + String.valueOf(deviceID));
                                        setRepushPrompt(deviceID, R.string.push_push_success);
                                    } else {
                                        Log.d(TAG, "repush devcie failed:" + String.valueOf(deviceID));
                                        setRepushPrompt(deviceID, R.string.push_push_failed);
                                    }
							        LoginManager.instance().release(
					                         String.valueOf(deviceID));
							    }
							}
						}
					};
					OpenDeviceThread[i].start();
				}
				// Waits for every device thread. An interrupted join is printed, and the loop
				// moves on to the next thread.
				for (int j = 0; j < OpenDeviceThread.length; j++) {
					if(OpenDeviceThread[j] != null) {
						try {
							OpenDeviceThread[j].join();
							Log.d(TAG, "device Thread : " + OpenDeviceThread[j].getName() + "exit");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Failed ids stay in mRepushDids for the next attempt. Only the successful ids are
				// passed to updateRePushDeviceID.
				mRepushDids.removeAll(hasPushedDid);
				PushHelper.instance().updateRePushDeviceID(DevicePushActivity.this,hasPushedDid);

				Log.d(TAG, "update over");
				runOnUiThread(new Runnable() {
					public void run() {
						// Redraws the prompts that the worker threads changed and updates the main
						// menu selection, both on the main thread.
						adapter.notifyDataSetChanged();
						CCTVMainActivity.instance.setSelectedMenu(1, 3);
					}
				});
				dismissDialog();
			}
		}.start();
	}

}
