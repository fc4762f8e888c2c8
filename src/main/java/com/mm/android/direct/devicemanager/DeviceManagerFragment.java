/*
 * Shows the device-management screen: a list of remote devices from DeviceDao and local devices
 * from DeviceManager, split by two header rows, each device with an expandable row menu for
 * rename, remote config, alarm output, disk state and delete. The bottom button switches the list
 * into a device-card mode, where checked devices (at most 10) are encoded into a QR string and
 * shown by QRCodeActivity. Alarm-output and disk queries run through AlarmOutModule and
 * DiskModule, whose results come back through the callbacks registered in onResume and act on
 * mCurDevice, the row last tapped. Deletion removes cloud devices through the DAOs and the server,
 * and other devices through raw SQL on devicechannel.db, stopping push alarms first when the
 * device is subscribed. Worker threads report back through mHandler, which hides the progress
 * dialog and shows toasts.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.CommonUtils;
import com.mm.params.IN_PushAlarmStop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both module callbacks so alarm-output and disk query results can reopen the right
 * screen for mCurDevice.
 */
public class DeviceManagerFragment extends BaseFragment implements
		AlarmOutModule.AlarmOutCallBack, DiskModule.DiskCallBack {
	private ImageView leftBtn;
	private TextView titleText;
	private ImageView rightBtn;
	private ImageView rightBtnEx;
	/**
	 * When true, rows show a check mark instead of the action menu, and the bottom button exports
	 * the checked devices as a QR code.
	 */
	private boolean isDeviceCardMode = false;
	private View mDDNSButtom;
	private View mLoginView;
	private LinearLayout loginBtn;
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private Activity mActivity;
	private View guideDeviceManagerLayout;
	
	private List<CommonItem> mItems;
	private CommonCheckAdapter mCommonCheckAdapter;
	
	/**
	 * Push registration token read from FirebaseInstanceId just before a push alarm is stopped;
	 * worker threads read it from this field.
	 */
	private String REGISITERID = null;
	private String mVersion;
	
	/**
	 * Request code for DeviceTypeActivity and the rename screen; a RESULT_OK for it reloads the
	 * list in onActivityResult.
	 */
	private static final int ADDDEVICELOCAL = 100;
	/**
	 * Used as a result code, not a request code: when the add flow returns it, the fragment
	 * switches to live preview.
	 */
	public static final int REQUEST_STARTPREVIEW = 101;
	private static final int REQUEST_LOGIN_DDNS = 102;
	/**
	 * This and the next two constants are message ids for mHandler, sent from worker threads.
	 */
	private static final int REFREAHLIST = 103;
	private static final int REFRESH_CHANNEL_FAIL = 104;
	private static final int HIND_PROGRESS = 105;
	
	/**
	 * Size of devData after the remote header and the remote devices are added, so it is also the
	 * index of the local header; with 3 remote devices it is 4.
	 */
	private int remoteDeviceNum = 0;
	/**
	 * Row last tapped in list mode; only its row shows the action menu, and the alarm, disk and
	 * delete flows all act on it.
	 */
	private Device mCurDevice = null;
	private boolean mIsLogin = false;
	private boolean mAutoLogin = false;
	private ProgressDialog mProgressDialog;
	private CmobDialog deleteDialog;
	private ListView listView;
	private List<Device> devData;
	private myAdapter adapter;
	private View mAccountView;
	private TextView mAccounText;
	private String mDDNSName;
	private String mDDNSPassword;
	private int mDDNSDeviceType;
	private int mOpenPoistion = -1;
	/**
	 * Opened in onCreateView when missing or closed and closed in onDestroy; used for the raw SQL
	 * delete of non-cloud devices.
	 */
	private SQLiteDatabase mDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);
		mActivity = getActivity();
		
		UIUtility.checkInit(mActivity);
		mVersion = UIUtility.getVersion(mActivity);
		
		// The editor is created once here and kept for later writes to the "preview_guide"
		// preferences.
		mGuidConfig = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
    	mGuidEditor = mGuidConfig.edit();
		super.onCreate(savedInstanceState);
	}

	
	
	@Override
	public void onResume() {
		// Registered again on every resume, so query results reach this fragment whenever it is
		// the one in front.
		AlarmOutModule.instance().setCallback(this);
		DiskModule.instance().setCallback(this);
		
		// Reloads the list, then resets to plain list mode with the same steps as the left
		// button's cancel path, so card mode never survives a pause.
		setData();
		adapter.notifyDataSetChanged();
		
		isDeviceCardMode = false;
		initListView();
		titleText.setText(R.string.fun_dev_manage);
		leftBtn.setBackgroundResource(R.drawable.title_menu_btn);
		rightBtnEx.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtnEx.setSelected(false);
		rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
		loginBtn.setEnabled(true);
		loginBtn.clearAnimation();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add flow and the DDNS login flow return here; an optional DeviceScan flag asks
		// for a count dialog, e.g. DeviceScanNum 3 is formatted into the dev_import_num text.
		if ((requestCode == ADDDEVICELOCAL || requestCode == REQUEST_LOGIN_DDNS)
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean isDeviceScan = data.getBooleanExtra("DeviceScan", false);
				int deviceScanNum = data.getIntExtra("DeviceScanNum", 0);
				if (isDeviceScan) {
					String deviceNumString = getResources().getString(R.string.dev_import_num);
					String deviceNumTip = String.format(deviceNumString, deviceScanNum);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					   .setMessage(deviceNumTip)
					   .setPositiveButton(R.string.common_confirm,
					     new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					      dialog.dismiss();
					     }
					   })
					   .show();
					// Centers the single confirm button of the dialog just shown.
					CommonUtils.setAlertButtonCenter(dialog, 1);
				}
			}
			// Runs for every RESULT_OK of these two requests, with or without extras, so new
			// devices appear at once.
			setData();
			adapter.notifyDataSetChanged();
			
			
		} else if (requestCode == ADDDEVICELOCAL
				&& resultCode == REQUEST_STARTPREVIEW) {

			// Opens live preview with the extras the add flow returned, replacing this fragment
			// inside CCTVMainActivity.
			Fragment n = new LivePreviewFragment();
			n.setArguments(data.getExtras());
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity ra = (CCTVMainActivity) mActivity;
				ra.switchContent(n);
			}
			// Goes through the static CCTVMainActivity.instance, outside the instanceof check
			// above.
			CCTVMainActivity.instance.setSelectedMenu(0, 0);
		} else if (requestCode == 1001) {
			// A RESULT_OK for request 1001 restarts the add-device flow.
			if (resultCode == Activity.RESULT_OK) {
				addLocalDevice();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreateView and clears the field so a later view creation
		// opens it again.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager, container,
				false);

		// left module
		leftBtn = (ImageView) view
				.findViewById(R.id.title_left_image);
		leftBtn.setVisibility(View.VISIBLE);
		// In card mode the left button acts as cancel and restores list mode; otherwise it opens
		// the main side menu.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDeviceCardMode) {
					isDeviceCardMode = false;
					initListView();
					titleText.setText(R.string.fun_dev_manage);
					leftBtn.setBackgroundResource(R.drawable.title_menu_btn);
					rightBtnEx.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				} else {
					UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
				}
			}
		});
		// center module
		titleText = (TextView) view.findViewById(R.id.title_center);
		titleText.setText(R.string.fun_dev_manage);

		// right module
		rightBtn = (ImageView) view
				.findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_add_btn);
		rightBtn.setVisibility(View.VISIBLE);
		// Starts the add-device flow, the same as a RESULT_OK for request 1001.
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLocalDevice();

			}
		});

		rightBtnEx = (ImageView) view
				.findViewById(R.id.title_rightex_image);
		rightBtnEx.setSelected(false);
		// Select-all toggle, visible only in card mode; its selected state decides the icon and
		// whether the export button is enabled, and deselecting fades the button with the alpha
		// animation.
		rightBtnEx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightBtnEx.isSelected()) {
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					adapter.changeAllSelect(false);
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				} else {
					rightBtnEx.setSelected(true);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					adapter.changeAllSelect(true);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}

			}
		});
		
		// ddns module
		mDDNSButtom = view.findViewById(R.id.buttom);
		mDDNSButtom.setVisibility(View.VISIBLE);
		mLoginView = mDDNSButtom.findViewById(R.id.login_layout);
		
		loginBtn = (LinearLayout) mLoginView.findViewById(R.id.login);
		// The bottom button has two roles: in list mode it enters card mode, and in card mode it
		// exports the checked devices.
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDeviceCardMode) {
					ArrayList<Device> list = new ArrayList<Device>();
					for (Device dev : adapter.getList()) {
						// Header rows carry ids -1 and -2 and are skipped even when select-all has
						// checked them.
						if (dev.getId() != -2 && dev.getId() != -1 && dev.isCheck() == true) {
							list.add(dev);
						}
					}
					if (!list.isEmpty()) {
						// With 11 checked devices a toast is shown and nothing is exported; with
						// none checked the click does nothing.
						if (list.size() > 10) {
							showToast(R.string.dev_ouput_max);
						} else {
							String encodeResult = DeviceModule.instance().creatQRCodeString(list);
							Intent intent = new Intent(getActivity(), QRCodeActivity.class);
							intent.putExtra("encodeResult", encodeResult);
							startActivity(intent);
						}
					}
				} else {
					// Entering card mode only changes the flag and the title bar;
					// notifyDataSetChanged makes getView redraw every row with check marks.
					isDeviceCardMode = true;
					leftBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
					rightBtnEx.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.INVISIBLE);
					titleText.setText(R.string.dev_device_card_title);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// devData must exist before setData fills it, and the adapter keeps this same list, so
		// later setData calls plus notifyDataSetChanged update the screen.
		devData = new ArrayList<Device>();
		if (mDB == null || !mDB.isOpen()) {
			mDB = mActivity.openOrCreateDatabase("devicechannel.db",
					Context.MODE_PRIVATE, null);
		}
		setData();
		adapter = new myAdapter(mActivity,
				R.layout.device_list_item, devData);
		listView = (ListView) view
				.findViewById(R.id.device_listview);
		initListView();
		return view;
	}

	/**
	 * Tests the language code of the current configuration locale; "zh" gives true, "en" gives
	 * false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Renders devData by reference: header rows for ids -1 and -2, device rows for ids 0 and up,
	 * in either list mode or card mode.
	 */
	private class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Device> mList;
		private int mResouce;

		public myAdapter(Context context, int textViewResourceId,
				List<Device> lists) {
			this.mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
			this.mList = lists;
		}
		
		public List<Device> getList() {
			return mList;
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder1;
			// Inflates a row only when no recycled view is offered and caches its children in a
			// ViewHolder tag; recycled rows reuse the cached views.
			if (convertView == null) {
				holder1 = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder1.deviceRefresh = (ImageView) convertView.findViewById(R.id.device_magin);
				holder1.deviceType = (TextView) convertView.findViewById(R.id.device_type);
				holder1.root = (RelativeLayout) convertView.findViewById(R.id.root);
				holder1.deviceMenu = (LinearLayout) convertView.findViewById(R.id.device_menu);
				holder1.arrowRight = (LinearLayout) convertView.findViewById(R.id.device_menu_arrow);
				holder1.rename = (ImageView) convertView.findViewById(R.id.devicemanager_rename);
				holder1.remote = (ImageView) convertView.findViewById(R.id.devicemanager_remote);
				holder1.alarm = (ImageView) convertView.findViewById(R.id.devicemanager_alarm);
				holder1.disk = (ImageView) convertView.findViewById(R.id.devicemanager_disk);
				holder1.delete = (ImageView) convertView.findViewById(R.id.devicemanager_delete);
				holder1.deviceImage = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder1.deviceName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder1.deleteImage = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder) convertView.getTag();
			}
			holder1.deviceImage.setVisibility(View.GONE);
			// Refresh is wired on every row; it fetches the device's channel names on a worker
			// thread and posts the outcome to mHandler.
			holder1.deviceRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Ignores a second tap that comes too soon, so two refresh threads are not
					// started for one gesture.
					if (!UIUtility.isFastDoubleClick()) {
						showProgressDialog(R.string.common_msg_wait, false);
						new Thread() {

							@Override
							public void run() {
								DeviceDao dd = DeviceDao.getInstance(getContext(), "default");
								Device dev = getList().get(position);
								// remote devices are listed with their stored id offset by 1000000
								DeviceEntity de = dd.getDeviceById(dev.getId() - 1000000);
								// When no stored entity matches, only HIND_PROGRESS is posted, so
								// the dialog closes without a message.
								if (de != null) {
									LoginHandle loginHandle = LoginModule.instance().getLoginHandle(de.toDevice());
									List<String> channelNames = new ArrayList<String>();
									int result = ChannelNameModule.instance().getChannelNames(loginHandle, -1, channelNames);
									
									// A nonzero result posts REFRESH_CHANNEL_FAIL and returns;
									// that message hides the dialog itself.
									if (result != 0) {
										mHandler.sendEmptyMessage(REFRESH_CHANNEL_FAIL);
										return;
									}
									
									ChannelDao cd = ChannelDao.getInstance(getContext(), "default");
									cd.updateChannelNames(de.getSN(), channelNames);
									// The stored channel count follows the number of names
									// fetched, e.g. 4 names set a count of 4.
									de.setChannelCount(channelNames.size());
									dd.updateDeviceName(de);
									
									// Sent empty, so arg1 is 0 and mHandler shows the
									// ddns_dev_refresh toast; HIND_PROGRESS follows.
									mHandler.sendEmptyMessage(REFREAHLIST);
								}
								mHandler.sendEmptyMessage(HIND_PROGRESS);
							}
							
						}.start();
					}
				}
			});
			final Device device = this.mList.get(position);
			// Header rows hide the device layout and show only the section title.
			if (device.getId() == -1 || device.getId() == -2) {
				holder1.root.setVisibility(View.GONE);
				holder1.deviceType.setVisibility(View.VISIBLE);
				if (device.getId() == -1) {
					holder1.deviceType.setText(getText(R.string.remote_devices));
				} else {
					holder1.deviceType.setText(getText(R.string.local_devices));
				}
			}
			if (device.getId() >= 0) {
				holder1.root.setVisibility(View.VISIBLE);
				holder1.deviceType.setVisibility(View.GONE);
				// In card mode the check mark replaces the menu, and its selected state mirrors
				// Device.isCheck.
				if (isDeviceCardMode == true) { 
					holder1.deleteImage.setImageResource(R.drawable.localfile_selected_tag_s);
					holder1.deviceMenu.setVisibility(View.GONE);
					holder1.deleteImage.setVisibility(View.VISIBLE);
					if (device.isCheck() == true) {
						holder1.deleteImage.setSelected(true);
					} else {
						holder1.deleteImage.setSelected(false);
					}
					holder1.deleteImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles both the model flag and the view state, so a rebind and the
							// export loop see the same choice.
							if (mList.get(position).isCheck()) {
								mList.get(position).setCheck(false);
								holder1.deleteImage.setSelected(false);
							} else {
								mList.get(position).setCheck(true);
								holder1.deleteImage.setSelected(true);
							}
						}
					});
				} else {
					// In list mode only the row whose id equals mCurDevice's shows its menu; every
					// other row shows the arrow image.
					if (mCurDevice != null && mList.get(position).getId() == mCurDevice.getId()) {
						holder1.deviceMenu.setVisibility(View.VISIBLE);
						holder1.deleteImage.setVisibility(View.GONE);
					} else {
						holder1.deviceMenu.setVisibility(View.GONE);
						holder1.deleteImage.setVisibility(View.VISIBLE);
					}
				}
				// Cloud devices take their display name from the cloud record instead of the
				// device itself.
				if (device.isFromCloud()) {
					holder1.deviceName.setText(device.getCloudDevice()
							.getDeviceName());
				} else {
					holder1.deviceName.setText(device.getDeviceName());
				}
				// White name text at 18sp, the unit setTextSize(float) uses.
				holder1.deviceName.setTextColor(0xffffffff);
				holder1.deviceName.setTextSize(18.0f);
				// Hides this row's menu views only; mCurDevice stays set, so the next rebind shows
				// the menu again.
				holder1.arrowRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder1.deviceMenu.setVisibility(View.GONE);
						holder1.deleteImage.setVisibility(View.VISIBLE);
					}
				});
				// Opens the edit screen under ADDDEVICELOCAL so a RESULT_OK reloads the list with
				// the new name.
				holder1.rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("type", "edit");
						intent.putExtra("id", mList.get(position).getId());
						intent.putExtra("name", mList.get(position).getDeviceName());
						startActivity(intent, DeviceDetailActivity.class, ADDDEVICELOCAL);
						holder1.deviceMenu.setVisibility(View.GONE);
					}
				});
				holder1.remote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Demo devices get a no-permission toast instead of remote configuration.
						if(DeviceManager.instance().isDHDemo(mList.get(position)))
						{
							showToast(R.string.common_msg_no_permission);
						}
						else
						{
							Intent intent = new Intent();
							intent.putExtra("id", mList.get(position).getId());
							startActivity(intent, TeleConfigListActivity.class, 2);
							holder1.deviceMenu.setVisibility(View.GONE);
						}
					}
				});
				holder1.alarm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressDialog(R.string.common_msg_wait, false);
						// The reply arrives in onQueryAlarmTriggerMode, which may fall back to a
						// state query; the progress dialog stays until a callback hides it.
						AlarmOutModule.instance().queryAlarmOutMode(mList.get(position));
					}
				});
				holder1.disk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressDialog(R.string.common_msg_wait, false);
						// Queries mCurDevice, the device whose menu is open; the reply arrives in
						// onQueryDiskInfo.
						DiskModule.instance().queryDiskInfo(mCurDevice);
					}
				});
				// A new listener per bind, but all of them delete mCurDevice and share the one
				// deleteDialog.
				holder1.delete.setOnClickListener(new DeleteListener());
			}

			return convertView;
		}
		
		/**
		 * Sets the flag on header entries too; the export loop filters them out by id.
		 */
		public void changeAllSelect(boolean select) {
			for (Device device : mList) {
				device.setCheck(select);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a CommonCheckAdapter over freshly loaded devData, header entries included, and swaps
	 * it into the list. Each tap toggles one item, syncs the select-all icon with isAllSelected,
	 * and enables the bottom button only while at least one item is selected; the button starts
	 * disabled.
	 */
	private void deviceCard() {
		setData();
		mItems = new ArrayList<CommonItem>();
		for(Device device : devData) {
			CommonItem commonItem = new CommonItem(device.getId(), device.getDeviceName());
			mItems.add(commonItem);
		}
		mCommonCheckAdapter = new CommonCheckAdapter(mItems, true, true, getActivity());
		listView.setAdapter(mCommonCheckAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				mCommonCheckAdapter.changeItemSelect(position);
				boolean selected = mCommonCheckAdapter.isAllSelected();
				rightBtnEx.setSelected(selected);
				if (selected == true) {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
				} else {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
				}
				if (mCommonCheckAdapter.getSeletedList().size() == 0) {
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				} else {
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}
			}
		});
		loginBtn.setEnabled(false);
		loginBtn.setAnimation(UIUtility.changeAlpha());
		mCommonCheckAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Puts myAdapter back on the list; tapping a row makes it mCurDevice and rebinds so that row's
	 * menu opens.
	 */
	private void initListView() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				mCurDevice = (Device) adapter.getItem(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Swaps the vertical order of the row's body and triangle: off puts the triangle on top with
	 * the body below it and the up icon, otherwise the body sits on top with the down icon. The
	 * body always gets a 50dp height.
	 */
	private void switchBackGround(View view, boolean off) {
		View body = view.findViewById(R.id.body);
		View triangle = view.findViewById(R.id.triangle);
		// The triangle view must be a LinearLayout whose first child is the arrow image.
		ImageView triangle_image = (ImageView) ((LinearLayout) triangle).getChildAt(0);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, UIUtility
						.dip2px(getActivity(), 50));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (off) {
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangle_image.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.BELOW, R.id.body);
			triangle_image
					.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}
		body.setLayoutParams(lp1);
		triangle.setLayoutParams(lp2);
	}
	
	/**
	 * Starts the given activity for a result with zoom transitions; the caller fills the intent
	 * extras first.
	 */
	private void startActivity(Intent intent, Class<?> class1, int requestCode) {
		intent.setClass(mActivity, class1);
		this.startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Opens device-type selection under ADDDEVICELOCAL, so onActivityResult reloads the list on
	 * success.
	 */
	private void addLocalDevice() {
		Intent ext = new Intent();
		ext.setClass(mActivity, DeviceTypeActivity.class);
		startActivityForResult(ext, ADDDEVICELOCAL);
		mActivity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	class ViewHolder {
		ImageView deviceImage;
		TextView deviceName;
		TextView deviceType;
		ImageView deviceRefresh;
		ImageView deleteImage;
		RelativeLayout root;
		LinearLayout deviceMenu;
		LinearLayout arrowRight;
		ImageView rename;
		ImageView remote;
		ImageView alarm;
		ImageView disk;
		ImageView delete;
		View line;
	}

	private void dismissDialog() {
		// Dismisses only a showing dialog and then clears the field, so a second call does
		// nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Rebuilds devData in place as the -1 header, the remote devices, the -2 header, then the
	 * local devices. With 2 remote and 3 local devices the list holds 7 entries, remoteDeviceNum
	 * is 3 and the local header sits at index 3.
	 */
	private void setData() {
		devData.clear();
		
		getContext().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		Device remoteDevice = new Device();
		remoteDevice.setId(-1);
		devData.add(remoteDevice);
		
		DeviceDao dd = DeviceDao.getInstance(getActivity(), "default");
		List<DeviceEntity> list = dd.getDeviceList();
		for (DeviceEntity de : list) {
			Device d = de.toDevice();
			devData.add(d);
		}
		remoteDeviceNum = devData.size();
		
		Device localDevice = new Device();
		localDevice.setId(-2);
		devData.add(localDevice);

		List<Device> devices = DeviceManager.instance().getAllDevice(0);
		devData.addAll(devices);
	}

	/**
	 * Shows the login view only when the stored flags say neither logged in nor auto-login;
	 * ddnsLogined defaults to true, so a missing key shows the account view.
	 */
	private void setCloudLayout() {
		SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		mAutoLogin = settings.getBoolean("ddnsAutoLogin", false);
		mIsLogin = settings.getBoolean("ddnsLogined", true);
		mDDNSName = settings.getString("ddnsName", "");
		mDDNSPassword = settings.getString("ddnsPassword", "");
		mDDNSDeviceType = settings.getInt("ddnsType", 0);
		if (!mIsLogin && !mAutoLogin) {
			mLoginView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		} else {
			mLoginView.setVisibility(View.GONE);
			mAccountView.setVisibility(View.VISIBLE);
			mAccounText.setText(mDDNSName);
		}
	}
	
	/**
	 * Receives messages from worker threads; all of them are dropped once the activity is
	 * finishing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mActivity.isFinishing()) {
				switch (msg.what) {
					case REFREAHLIST:
						int errorId = R.string.common_msg_request_timeout;
						// arg1 picks the toast text, with the timeout text as default; empty
						// messages carry arg1 0 and get ddns_dev_refresh.
						switch(msg.arg1) {
						case -1:
							// timeout error
							errorId = R.string.common_msg_request_timeout;
							break;
						case 0:
							//refresh error
							errorId = R.string.ddns_dev_refresh;
							break;
						case 1:
							//empty error
							errorId = R.string.ddns_empty_dev;
							break;
						case 2:
							// prelogin error
							errorId = R.string.common_msg_pwd_modify_login_error;
							break;
						default:
							break;
						}
						showToast(errorId);
						hindProgressDialog();
						break;
					case REFRESH_CHANNEL_FAIL:
						hindProgressDialog();
						showToast(R.string.smartconfig_msg_config_faild);
						break;
					case HIND_PROGRESS:
						hindProgressDialog();
						break;
					default:
						break;
				}
			}
		}
	};


	/**
	 * Acts both as the row's delete button listener and as the confirm dialog's callback, always
	 * deleting mCurDevice.
	 */
	private class DeleteListener implements View.OnClickListener,
			CmobDialog.OnOkClickListener {
		@Override
		public void OnOkClicked() {
			// Cloud devices are removed from the DAOs by cloud id and serial number, then from the
			// server under the stored account name.
			if (mCurDevice == null || mCurDevice.isFromCloud()) {
				DeviceDao dd = DeviceDao.getInstance(getActivity(), "default");
				dd.deleteById(mCurDevice.getCloudDevice().getId());

				ChannelDao cd = ChannelDao.getInstance(getActivity(), "default");
				cd.deleteBySn(mCurDevice.getCloudDevice().getSN());
				
				SharedPreferences settings = getContext().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
				final String accountName = settings.getString("instaon_account_name", "");
				
				int result = LoginModule.instance().deleteRemoteDeviceFromServer(0, mCurDevice.getCloudDevice().getSN(), accountName);

				// A nonzero server result becomes a toast, posted to the UI thread.
				if (result != 0) {
					final int ret = result;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(ErrorHelper.getInstaonDeleteError(ret, getContext()));
						}
					});
				}
				
				//delete current device message
				PushMessageManager.instance(getActivity()).deleteMsgByDeviceId(mCurDevice.getId());
				//delete current device pushAlarm
				if (PushManager.instance().isDeviceSubscribed(mCurDevice.getId())) {
					// For a subscribed device the local push record goes first; a worker thread
					// then stops the push alarm with the current token and logs the device out.
					PushManager.instance().delPushByDeviceId(mCurDevice.getId());
					REGISITERID = FirebaseInstanceId.getInstance().getToken();
					new Thread(){
						@Override
						public void run() {
							LoginHandle mLoginHandle = LoginModule.instance().getLoginHandle(mCurDevice);
							long loginHandle = mLoginHandle.handle;
							IN_PushAlarmStop stopInfo = new IN_PushAlarmStop();
							stopInfo.strRegisterID = REGISITERID;
							int ret =PushConfigServer.instance().stopPushAlarm(loginHandle, stopInfo);
							if (ret == 0) {
								
							}
							LoginModule.instance().logOut(mCurDevice.getId());
						}
					}.start();
				}

				// Reloads the list after the push work is started, without waiting for that
				// thread.
				setData();
				adapter.notifyDataSetChanged();
			} else {
				// Devices with rows in pushs need their push alarm stopped before their rows are
				// deleted; others are deleted at once.
				String pushSql = "select id from pushs where deviceId = ?";
				final Cursor c = mDB.rawQuery(pushSql, new String[]{String.valueOf(mCurDevice.getId())});
				if (c.getCount() > 0) {
					// Blocking dialog kept open while the worker stops the push alarm and the UI
					// thread deletes the rows.
					mProgressDialog = ProgressDialog.show(mActivity,
							getString(R.string.common_msg_wait),
							getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);
					
					REGISITERID = FirebaseInstanceId.getInstance().getToken();
					
					new Thread() {
						public void run() {
							LoginHandle mLoginHandle = LoginModule.instance().getLoginHandle(mCurDevice);
							long loginHandle = mLoginHandle.handle;
							IN_PushAlarmStop stopInfo = new IN_PushAlarmStop();
							stopInfo.strRegisterID = REGISITERID;
							int ret =PushConfigServer.instance().stopPushAlarm(loginHandle, stopInfo);
							
							if (ret == 0) {
							}
							
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The three deletes run in one transaction: endTransaction
									// without setTransactionSuccessful rolls all of them back.
									mDB.beginTransaction();
									try {
										mDB.delete("devices", "id=?",
												new String[] { String.valueOf(mCurDevice.getId()) });
										mDB.delete("channels", "did=?",
												new String[] { String.valueOf(mCurDevice.getId()) });
										mDB.delete("pushs", "deviceId=?",
												new String[] { String.valueOf(mCurDevice.getId()) });
										mDB.setTransactionSuccessful();
									} finally {
										mDB.endTransaction();
									}
									PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
									setData();
									adapter.notifyDataSetChanged();
								}
								
							});
							LoginModule.instance().logOut(mCurDevice.getId());
							dismissDialog();
						}
					}.start();
				} else {
					// Logout and removal of the pre-login entry go to a worker thread; the rows
					// below are deleted at once on this thread.
					new Thread(){
						@Override
						public void run() {
							LoginModule.instance().logOut(mCurDevice.getId());
							INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
						}
					}.start();
					
					mDB.beginTransaction();
					try {
						mDB.delete("devices", "id=?",
								new String[] { String.valueOf(mCurDevice.getId()) });
						mDB.delete("channels", "did=?",
								new String[] { String.valueOf(mCurDevice.getId()) });
						mDB.delete("pushs", "deviceId=?",
								new String[] { String.valueOf(mCurDevice.getId()) });
						mDB.setTransactionSuccessful();
					} finally {
						mDB.endTransaction();
					}
					
					PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
					setData();
					adapter.notifyDataSetChanged();
				}
				
				// Closed after either branch; the push branch reads only the row count before
				// starting its thread.
				if (c != null) {
					c.close();
				}
				
			}
		}

		@Override
		public void OnCancelClicked() {
		}

		@Override
		public void onClick(View v) {
			// The dialog is built once with this listener as callback and reused; later deletes go
			// through that first listener, which still acts on the current mCurDevice.
			if (deleteDialog == null) {
				deleteDialog = new CmobDialog(getContext(), this);
				deleteDialog.show();
				deleteDialog.setContent(R.string.dev_msg_delete);
				deleteDialog.setTitleVisiable(false);
				deleteDialog.setDialogWithTwoBtn();

				deleteDialog
						.setTitleIcon(R.drawable.localfile_softkey_delete_h);
			} else {
				deleteDialog.show();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Reply to a state query. The dialog is hidden first so it closes even when the fragment is no
	 * longer visible. An empty array gives a toast; otherwise each entry is stored as an
	 * AlarmChannel of index and state for mCurDevice, and AlarmOutActivity opens with the stored
	 * list, or a null list when the array is null.
	 */
	@Override
	public void onQueryStates(int errorCode, ALARM_CONTROL[] _info) {
		hindProgressDialog();
		if (!isVisible()) {
			return;
		}
		if (errorCode == 0) {
			if (_info != null && _info.length <= 0) {
				showToast(getString(R.string.remote_no_alarm_out));
			} else {
				List<AlarmChannel> mAlarmItems = null;
				if (_info != null) {
					List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
					for (int i = 0; i < _info.length; i++) {
						AlarmChannel alarmChannel = new AlarmChannel();
						alarmChannel.setNum(_info[i].index);
						alarmChannel.setState(_info[i].state);
						alarmChannels.add(alarmChannel);
					}
					AlarmChannelManager.instance().updateAlarmChannlsByDev(
							mCurDevice.getId(), alarmChannels,
							getString(R.string.remote_alarm_out));
					mAlarmItems = AlarmChannelManager.instance()
							.getAlarmChannelsByDev(mCurDevice.getId());
				}
				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("alarmout_channel", (Serializable) mAlarmItems);
				// The "alarmstate" value tells AlarmOutActivity the list holds states; the
				// trigger-mode callback sends "alarmmode".
				intent.putExtra("alarmstate", "alarmstate");
				startActivity(intent, AlarmOutActivity.class, 101);
			}
		} else if (errorCode == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission)
					+ ","
					+ ErrorHelper
							.getError(
									20003,
									getActivity()));
		} else {
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003, getActivity()));
		}
	}

	@Override
	public void onIOContril(int errorCode,
			ALARM_CONTROL[] alarmCrlStateInfo) {
	}

	/**
	 * Reply to a disk query. Zero disks give a toast; otherwise DiskStateActivity opens with the
	 * disk state under request code 104.
	 */
	@Override
	public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskStateInfo) {
		if (!isVisible()) {
			hindProgressDialog();
			return ;
		}
		if (result == 0) {
			if (diskStateInfo.dwDiskNum <= 0) {
				hindProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
			} else {
				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("disk_info", diskStateInfo);
				startActivity(intent, DiskStateActivity.class, 104);
				hindProgressDialog();
			}
		} else {
			hindProgressDialog();
			// This one code is passed to ErrorHelper as it is; every other failure maps to the
			// generic 20003 message.
			if (result == -2147483623) {
				showToast(ErrorHelper
						.getError(result, getActivity()));
			} else {
				showToast(ErrorHelper
						.getError(20003, getActivity()));
			}
		}
	}

	/**
	 * Reply to a trigger-mode query. For the code tested first, a state query on mCurDevice is
	 * sent and the dialog stays open until onQueryStates answers; otherwise each entry's mode is
	 * stored as an AlarmChannel and AlarmOutActivity opens in "alarmmode", as in onQueryStates.
	 */
	@Override
	public void onQueryAlarmTriggerMode(int result,
			TRIGGER_MODE_CONTROL[] alarmModeInfos) {
		if (result == -2147483569) {
			AlarmOutModule.instance().queryStates(mCurDevice);
		} else {
			hindProgressDialog();
			if (!isVisible()) {
				return;
			}
			if (result == 0) {
				if (alarmModeInfos != null && alarmModeInfos.length <= 0) {
					showToast(getString(R.string.remote_no_alarm_out));
				} else {
					List<AlarmChannel> mAlarmItems = null;
					if (alarmModeInfos != null) {
						List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
						for (int i = 0; i < alarmModeInfos.length; i++) {
							AlarmChannel alarmChannel = new AlarmChannel();
							alarmChannel.setNum(alarmModeInfos[i].index);
							alarmChannel.setState(alarmModeInfos[i].mode);
							alarmChannels.add(alarmChannel);
						}
						AlarmChannelManager.instance().updateAlarmChannlsByDev(
								mCurDevice.getId(), alarmChannels,
								getString(R.string.remote_alarm_out));
						mAlarmItems = AlarmChannelManager.instance()
								.getAlarmChannelsByDev(mCurDevice.getId());
					}
					Intent intent = new Intent();
					intent.putExtra("deviceId", mCurDevice.getId());
					intent.putExtra("alarmout_channel",
							(Serializable) mAlarmItems);
					intent.putExtra("alarmstate", "alarmmode");
					startActivity(intent, AlarmOutActivity.class, 101);
				}
			} else if (result == -2147483623) {
				showToast(getString(R.string.common_msg_no_permission)
						+ ","
						+ ErrorHelper.getError(20003,
								getActivity()));
			} else {
				hindProgressDialog();
				showToast(ErrorHelper.getError(20003,
						getActivity()));
			}
		}
	}

	@Override
	public void onSetAlarmTriggerMode(int errorCode,
			TRIGGER_MODE_CONTROL[] alarmModeInfos) {
	}

}
