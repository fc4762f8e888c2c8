/*
 * Shows stored push alarm messages as a list filtered by alarm type, lets the user mark them read,
 * open them and delete them, and shows face thumbnails for face alarms. Each message is one string
 * of fields joined by "::". InitData splits these strings into row maps in mDeviceList and sorts
 * them by push id in descending order, and the inner adapter reads that field directly when it
 * draws rows. refreshList re-runs InitData for mCurrentType and notifies the adapter; it is called
 * on resume, after deletions, when the type changes and from the push receive callback. Opening a
 * row reuses this activity's intent to start PushEventsTabActivity, with storage checks for some
 * push types.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushMessageActivity extends BaseActivity implements
		C2DMReciveListenter {
	/**
	 * Row maps built by InitData. Each refresh replaces this with a new list, so the adapter reads
	 * this field in getCount and getView instead of keeping its own copy.
	 */
	private List<Map<String, String>> mDeviceList;
	private myAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * SharedPreferences file that maps each push id to its raw "::"-joined message. Read-flag
	 * updates and single deletions both go through it.
	 */
	private static final String PREFERENCE = "pushMessage";
	private static final String TAG = "DownFacePictureTask";
	/**
	 * Folder prefix for downloaded face pictures. It is assigned only when the main activity
	 * instance exists, and it is later joined with the alarm id and a file name.
	 */
	private String mFacePicturePath;
	/**
	 * Alarm type key used to filter messages: "all", "FaceDetection", "VideoMotion" or "other",
	 * chosen from the popup. It also decides whether clear-all removes face pictures.
	 */
	private String mCurrentType;
	private AlarmTypePopWindow mPopupWindow;
	private BitmapFactory.Options mOptions;
	/**
	 * Last face thumbnail decoded by getView. All rows share it, and onDestroy recycles it.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The views must exist before InitUI looks them up, and InitData below must fill
		// mDeviceList before InitUI hands it to the adapter.
		setContentView(R.layout.device_manager);
		mCurrentType = "all";// 默认显示所有推送消息
		mOptions = new BitmapFactory.Options();
		mOptions.inSampleSize = 1;
		// The menu selection and the face picture path both depend on the main activity; without
		// it, mFacePicturePath stays null.
		if (null != CCTVMainActivity.instance) {
			CCTVMainActivity.instance.setSelectedMenu(0, 6);
			mFacePicturePath = SDCardUtil.getFacePicturePath(this);
		}
		// 初始化显示数据
		InitData(PushMessageManager.instance(this).getMsgsByAlarmType(
				mCurrentType));
		// 初始化UI控件
		InitUI();
		// Registering here lets onReceive refresh the list when a new push arrives; onDestroy
		// unregisters.
		CCTVDataCenter.instance().setReciveListener(this);
		// Runs last, so a launch from a notification can jump straight to the event screen once
		// the list is ready.
		checkPush();
	}

	// 检测是否需要跳转到推送界面
	private void checkPush() {
		// A jump happens only when the extras carry a message for a known channel and both
		// isPushEvent and isGoToPushTab are true. This path skips the storage checks in
		// openPushTabActivity.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (onCheckDeviceExist(bundle)) {
				boolean bPush = bundle.getBoolean("isPushEvent", false);
				boolean bPushTab = bundle.getBoolean("isGoToPushTab", false);
				if (bPush && bPushTab) {
					this.goPushTabActivity(bundle.getString("msg"),
							bundle.getInt("pushType"));
				}
			}
		}
	}

	// 检测设备或者窗口是否存在
	private boolean onCheckDeviceExist(Bundle bundle) {
		boolean ret = false;
		String strMessage = bundle.getString("msg");
		if (strMessage != null) {
			int iDevID = 0;
			int iChnNum = 0;
			// Fields 1 and 2 are the device id and the zero-based channel number. For example,
			// "cam::12::0::..." looks up channel 0 of device 12. A message with fewer than three
			// fields, or with non-numeric ids, throws instead of returning false.
			String[] pushMsg = strMessage.split("::");
			String strDevID = pushMsg[1];
			String strChnNum = pushMsg[2];
			iDevID = Integer.parseInt(strDevID);
			iChnNum = Integer.parseInt(strChnNum);
			Channel channel = ChannelManager.instance().getChannelByDIDAndNum(
					iDevID, iChnNum);
			if (channel != null) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected void onResume() {
		// Refreshes before calling super, so messages that arrived or were read while the activity
		// was away are shown on return.
		refreshList();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters first, so a push that arrives during teardown no longer triggers a refresh
		// of this activity.
		CCTVDataCenter.instance().setReciveListener(null);
		dismissDialog();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	// 检查SD卡容量
	private boolean checkSDCard() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Free bytes are available blocks times block size, computed in long. The check passes
		// only above 30 MiB, which is 31457280 bytes.
		long availableSpare = (availCount * blockSize);
		if (availableSpare > 30 * 1024 * 1024) {
			return true;
		}
		return false;
	}

	// 初始化UI控件
	private void InitUI() {
		// 初始化头部
		final RelativeLayout titleLayout = (RelativeLayout) findViewById(android.support.v4.R.id.title);
		ImageView imageView = (ImageView) titleLayout
				.findViewById(R.id.title_left_image);
		imageView.setVisibility(View.VISIBLE);
		imageView.setBackgroundResource(R.drawable.title_btn_back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PushMessageActivity.this.finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
			}
		});
		final TextView titleText = (TextView) titleLayout
				.findViewById(R.id.title_center);
		titleText.setText(R.string.push_all_alarm);
		final ImageView centerImage = (ImageView) findViewById(R.id.title_center_image);
		centerImage.setVisibility(View.VISIBLE);
		findViewById(R.id.title_center_parent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the title arrow as selected while the type popup is open; the popup's
				// onDismiss clears it and hides the main activity's dim background.
				centerImage.setSelected(true);
				mPopupWindow.showAsDropDown(titleLayout, 0, 0);
				if (null != CCTVMainActivity.instance) {
					CCTVMainActivity.instance.showPopBg();
				}
			}
		});
		final ImageView rightImage = (ImageView) findViewById(R.id.title_right_image);
		rightImage.setBackgroundResource(R.drawable.title_btn_clearall);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clear-all is refused with a toast when the current filter shows no rows.
				if ((null == mDeviceList) || (0 == mDeviceList.size())) {
					showToast(R.string.push_no_data);
					return;
				}
				AlertDialog waringDialog = new AlertDialog.Builder(
						PushMessageActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_allpush_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// A non-cancelable progress dialog blocks the UI while the
										// worker thread deletes messages and folders. That thread
										// dismisses it before posting the list refresh to the UI
										// thread.
										mProgressDialog = ProgressDialog
												.show(PushMessageActivity.this,
														getString(R.string.common_msg_wait),
														getString(R.string.common_msg_wait));
										mProgressDialog.setCancelable(false);
										new Thread() {
											@Override
											public void run() {
												PushMessageManager.instance(
														PushMessageActivity.this)
														.detMsgsByAlarmType(
																mCurrentType);
												// The folder name is the last segment of the package
												// name, including its dot. For example, package
												// a.b.c gives "sdcard/.c/pushImage/". The whole
												// folder is removed whatever the current filter.
												String path = getPackageName();
												int index = path
														.lastIndexOf(".");
												path = path.substring(index);
												String filePath = "sdcard/"
														+ path + "/pushImage/";
												UIUtility
														.DeleteFolder(filePath);
												// Face pictures live in a separate folder and are
												// removed only when the filter covers face alarms.
												if (mCurrentType
														.equals("FaceDetection")
														|| mCurrentType.equals("all")) {
													UIUtility
															.DeleteFolder(mFacePicturePath);
												}
												dismissDialog();
												PushMessageActivity.this
														.setResult(
																RESULT_CANCELED,
																null);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														refreshList();
													}
												});
											}
										}.start();
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
				CommonUtils.setAlertButtonCenter(waringDialog, 2);
			}
		});
		// Builds the four filter entries. Each pairs a displayed label with the key that is stored
		// in mCurrentType and passed to getMsgsByAlarmType.
		ArrayList<AlarmTypeItem> alarmItems = new ArrayList<AlarmTypeItem>();
		AlarmTypeItem allItem = new AlarmTypeItem();
		allItem.setShowType(getString(R.string.push_all_alarm));
		allItem.setKeyType("all");
		alarmItems.add(allItem);
		AlarmTypeItem moveItem = new AlarmTypeItem();
		moveItem.setShowType(StringUtility.getAlarmStringByType(this,
				"FaceDetection"));
		moveItem.setKeyType("FaceDetection");
		alarmItems.add(moveItem);
		AlarmTypeItem videoItem = new AlarmTypeItem();
		videoItem.setShowType(StringUtility.getAlarmStringByType(this,
				"VideoMotion"));
		videoItem.setKeyType("VideoMotion");
		alarmItems.add(videoItem);
		AlarmTypeItem otherItem = new AlarmTypeItem();
		otherItem.setShowType(getString(R.string.push_other_alarm));
		otherItem.setKeyType("other");
		alarmItems.add(otherItem);
		mPopupWindow = new AlarmTypePopWindow(this, alarmItems,
				ViewGroup.LayoutParams.FILL_PARENT, this.getResources()
						.getDimensionPixelOffset(R.dimen.alarmtype_list_height));
		mPopupWindow
				.setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {
					public void onDismiss() {
						centerImage.setSelected(false);
						if (null != CCTVMainActivity.instance) {
							CCTVMainActivity.instance.hindPopBg();
						}
					}

					// Choosing a type changes the screen title and reloads the list for that key.
					public void onClick(AlarmTypeItem alarmItem) {
						titleText.setText(alarmItem.getShowType());
						mCurrentType = alarmItem.getKeyType();
						refreshList();
					}
				});
		// 设置填充器
		mAdapter = new myAdapter(this, R.layout.push_message_item, mDeviceList);

		PullToRefreshListView lv = (PullToRefreshListView) findViewById(R.id.device_listview);
		lv.setAdapter(mAdapter);
		// 设置单个item监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Child 0 of a row is the push_id view. Its hint holds the raw message and its
				// text holds the push type, both set in getView.
				TextView idText = (TextView) ((RelativeLayout) view)
						.getChildAt(0);
				// 设置已读
				String msg = idText.getHint().toString();
				try {
					SharedPreferences settings = getSharedPreferences(
							PREFERENCE, 0);
					String[] pushMsg = msg.split("::");
					// A message with an eighth field is marked read: its last field is replaced
					// with 1 and the result is stored under the push id. For example, "...::7::0"
					// becomes "...::7::1".
					if (pushMsg.length > 7) {
						String strPushId = pushMsg[7];
						String newMsg = msg.substring(0, msg.lastIndexOf("::"));
						newMsg = newMsg + "::1";
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(strPushId, newMsg);
						editor.commit();
					}
					// Storage alarms are only marked read and the list refreshed; they never open
					// the event screen. A parse failure above is printed and falls through to
					// opening the row.
					String alarmType = pushMsg[3];
					if (alarmType
							.equals("StorageNotExist")
							|| alarmType
									.equals("StorageLowSpace")
							|| alarmType
									.equals("StorageFailure")) {
						refreshList();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				int pushType = 0;
				// The push type comes from the row text. If that text is not a number, the type
				// stays 0, which leads to the free-space check.
				try {
					pushType = Integer.parseInt(idText.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				openPushTabActivity(msg, pushType);
			}
		});
		// 设置长按监听
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as an index into mDeviceList to find the push id that keys
				// the stored message.
				final String key = ((String) mDeviceList.get((int) id).get(
						"alarmKey")).toString();
				final AlertDialog waringDialog = new AlertDialog.Builder(
						PushMessageActivity.this)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										SharedPreferences settings = getSharedPreferences(
												PREFERENCE, 0);
										// Files are deleted only if the stored message is still
										// present. The preference entry is removed and the list
										// refreshed either way.
										String deleteMsg = settings.getString(
												key, null);
										if (deleteMsg != null) {
											String[] delelePushMsg = deleteMsg
													.split("::");
											// Field 4 is the alarm time and field 5 the id used as
											// a folder name. TimeUtils converts the time before it
											// is used in both the image folder path and the face
											// file names.
											String deleteDateTime = delelePushMsg[4];
											String pushId = delelePushMsg[5];
											String path = getPackageName();
											int index = path.lastIndexOf(".");
											path = path.substring(index);
											// The folder path also includes the pushId value kept
											// in the demoDevice preferences, giving sdcard/<last
											// package segment>/pushImage/<that
											// value>/<id>/<time>/.
											String isInit = getSharedPreferences(
													"demoDevice", 0).getString(
													"pushId", null);
											deleteDateTime = TimeUtils
													.getConStringByString(
															deleteDateTime,
															"yyyy-MM-dd HH:mm:ss");
											String filePath = "sdcard/" + path
													+ "/pushImage/" + isInit
													+ "/" + pushId + "/"
													+ deleteDateTime + "/";
											UIUtility.DeleteFolder(filePath);
											String facePath = mFacePicturePath
													+ pushId + "/";
											// Three face files are removed per alarm: the picture,
											// a bp variant and the thumbnail, all named from the
											// converted time.
											UIUtility.deleteFile(facePath
													+ deleteDateTime + ".jpg");
											UIUtility.deleteFile(facePath
													+ deleteDateTime + "bp.jpg");
											UIUtility
													.deleteFile(facePath
															+ deleteDateTime
															+ "thumb.jpg");
										}
										SharedPreferences.Editor editor = settings
												.edit();
										editor.remove(key);
										editor.commit();
										refreshList();
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
				CommonUtils.setAlertButtonCenter(waringDialog, 2);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Decides whether to open a row by push type. Type 0 needs mounted external storage with more
	 * than 30 MiB free, and type 1 needs only mounted storage. Any other type does nothing, and
	 * unmounted storage shows a toast.
	 */
	private void openPushTabActivity(String msg, int pushType) {
		// Types 2 and 3 open directly without a free space check and skip the storage check
		// below.
		if (pushType == 2 || pushType == 3) {
			goPushTabActivity(msg, pushType);
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			switch (pushType) {
			case 0:
				if (checkSDCard()) {
					goPushTabActivity(msg, pushType);
				} else {
					showToast(R.string.common_msg_sdcard_full);
				}
				break;
			case 1:
				goPushTabActivity(msg, pushType);
				break;
			default:
				break;
			}
		} else {
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	// 根据推送数据，跳转到显示页面
	private void goPushTabActivity(String msg, int pushType) {
		// Reuses this activity's own intent, so any extras it was started with, such as the push
		// flags, travel along with the new msg and pushType.
		Intent i = this.getIntent();
		i.putExtra("msg", msg);
		i.putExtra("pushType", pushType);
		i.setClass(PushMessageActivity.this, PushEventsTabActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	// 关闭进度条
	private void dismissDialog() {
		// Does nothing when no dialog is showing, so onDestroy and the clear-all thread can both
		// call it. Clearing the field means a new dialog is created next time.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	// 初始化数据
	private void InitData(ArrayList<String> msgs) {
		// Each call builds a fresh list from the raw strings. Rows are keyed by field names that
		// the adapter and the click handlers read back.
		mDeviceList = null;
		mDeviceList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < msgs.size(); i++) {
			String msg = msgs.get(i);
			String[] pushMsg = msg.split("::");
			String strKeyAlarmType = pushMsg[3];
			String strDevName = pushMsg[0];
			// The channel is stored zero-based and shown one-based; for example, field "0"
			// displays as channel 1. getView subtracts 1 again before downloading.
			String strChnNum = String.valueOf(Integer.parseInt(pushMsg[2]) + 1);
			String strShowAlarmType = StringUtility.getAlarmStringByType(
					getApplicationContext(), strKeyAlarmType);
			String strPushTime = pushMsg[4];
			String strPushType = "0";
			String strPushId = "0";
			String strPushRead = "0";
			// Fields not reached before an index error keep "0" for push id, type and read flag.
			// Call alarms (NoAnswerCall, CallNoAnswered) always get push type 3 and read their
			// flag from field 10 instead of 8.
			try {
				strPushId = pushMsg[7];
				if (strKeyAlarmType
						.equals("NoAnswerCall")
						|| strKeyAlarmType
								.equals("CallNoAnswered")) {
					strPushType = String.valueOf(3);
					strPushRead = pushMsg[10];
				} else {
					strPushType = pushMsg[6];
					strPushRead = pushMsg[8];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> showMap = new HashMap<String, String>();
			showMap.put("alarmKey", strPushId);
			showMap.put("alarmType", strShowAlarmType);
			showMap.put("alarmKeyType", strKeyAlarmType);
			// Storage alarms concern the whole device, so their label omits the channel.
			if (pushMsg[3]
					.equals("StorageNotExist")
					|| pushMsg[3]
							.equals("StorageLowSpace")
					|| pushMsg[3]
							.equals("StorageFailure")) {
				showMap.put("alarmDevice", strDevName);
			} else {
				showMap.put("alarmDevice", strDevName + " - "
						+ getString(R.string.remote_chn_num) + " "
						+ strChnNum);
			}
			showMap.put("channelNum", strChnNum);
			showMap.put("deviceId", pushMsg[1]);
			showMap.put("alarmTime", strPushTime);
			showMap.put("alarmMsg", msg);
			showMap.put("alarmPushType", strPushType);
			showMap.put("alarmId", pushMsg[5]);
			showMap.put("alarmRead", strPushRead);
			// Messages whose device is no longer in DeviceManager are left out of the list; a
			// non-numeric device id throws.
			Device device = DeviceManager.instance().getDeviceByID(
					Integer.valueOf(pushMsg[1]));
			if(device != null)
			{
				mDeviceList.add(showMap);
			}			
		}
		sort(mDeviceList);
	}

	// 排序
	private void sort(List<Map<String, String>> list) {
		// Bubble sort in place, descending by numeric push id. For example, keys 3, 7, 5 end as 7,
		// 5, 3. Rows that defaulted to "0" sink toward the end.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				int key1 = Integer.parseInt(list.get(j).get("alarmKey"));
				int key2 = Integer
						.parseInt(list.get(j + 1).get("alarmKey"));
				if (key1 < key2) {
					Map<String, String> tempMap = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempMap);
				}
			}
		}
	}

	// 云推送消息回调函数
	@Override
	public void onReceive() {
		// The refresh is posted to the UI thread because it touches the adapter. It is skipped
		// while the activity is finishing or before the adapter exists, and any error inside it is
		// swallowed.
		if (!this.isFinishing() && mAdapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						refreshList();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	// 刷新列表
	private void refreshList() {
		// Reloads from PushMessageManager with the current filter, rebuilds mDeviceList and
		// redraws. It must run on the UI thread.
		InitData(PushMessageManager.instance(this).getMsgsByAlarmType(
				mCurrentType));
		mAdapter.notifyDataSetChanged();
	}

	// 继承自ArrayAdapter的adapter
	private class myAdapter extends ArrayAdapter<Object> implements
			DownFacePictureTask.OnDownLoadFacePicListener {
		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		@Override
		public int getCount() {
			// Counts the activity's current list, not the list passed to the constructor, because
			// InitData replaces the list on every refresh.
			return mDeviceList.size();
		}

		// 下载结果回调
		@Override
		public void OnDownLoadFacePic(int result, String facePicPath,
				String facePicThumbPath) {
			// Only logs the outcome: 0 means downloaded, -1 means the file already existed, and
			// any other value is a failure code.
			if (result == 0) {
				LogHelper.d(TAG, "下载图片成功", null);
			} else if (result == -1) {
				LogHelper.d(TAG, "图片已存在，不重复下载", null);
			} else {
				LogHelper.d(TAG, "下载图片失败：" + result, null);
			}
		}

		// 填充
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its views in a ViewHolder tag, and a recycled
			// row reuses them. So every view property set below must be reset for each position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.AlarmMsg = (TextView) convertView
						.findViewById(R.id.push_id);
				holder.AlarmName = (TextView) convertView
						.findViewById(R.id.push_device);
				holder.AlarmTime = (TextView) convertView
						.findViewById(R.id.push_time);
				holder.AlarmType = (TextView) convertView
						.findViewById(R.id.push_type_name);
				holder.AlarmIcon = (ImageView) convertView
						.findViewById(R.id.push_type);
				holder.AlarmFace = (ImageView) convertView
						.findViewById(R.id.push_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String deviceId = ((String) mDeviceList.get(position).get(
					"deviceId")).toString();
			final String channelNum = ((String) mDeviceList.get(position).get(
					"channelNum")).toString();
			final String alarmId = ((String) mDeviceList.get(position).get(
					"alarmId")).toString();
			String alarmName = ((String) mDeviceList.get(position).get(
					"alarmDevice")).toString();
			final String alarmTime = ((String) mDeviceList.get(position).get(
					"alarmTime")).toString();
			String alarmShowType = ((String) mDeviceList.get(position).get(
					"alarmType")).toString();
			String alarmKeyType = ((String) mDeviceList.get(position).get(
					"alarmKeyType")).toString();
			String alarmRead = ((String) mDeviceList.get(position).get(
					"alarmRead")).toString();
			// Read rows ("1") use the read icon and grey text; all other rows use the new-message
			// icon and black text.
			if (alarmRead.equals("1")) {
				holder.AlarmIcon
						.setImageResource(R.drawable.push_message_s);
				holder.AlarmName.setTextColor(Color.rgb(127, 127, 127));
				holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
				holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
			} else {
				holder.AlarmIcon
						.setImageResource(R.drawable.push_newmessage_s);
				holder.AlarmName.setTextColor(Color.rgb(0, 0, 0));
				holder.AlarmTime.setTextColor(Color.rgb(0, 0, 0));
				holder.AlarmType.setTextColor(Color.rgb(0, 0, 0));
			}
			final String msg = ((String) mDeviceList.get(position).get("alarmMsg"))
					.toString();
			// Drops everything up to and including the first dash, so a "yyyy-MM-dd HH:mm:ss" time
			// shows as "MM-dd HH:mm:ss".
			String pushTime = alarmTime.substring(alarmTime.indexOf("-") + 1);
			String alarmPushType = ((String) mDeviceList.get(position).get(
					"alarmPushType")).toString();
			holder.AlarmMsg.setHint(msg);
			holder.AlarmMsg.setText(alarmPushType);
			holder.AlarmName.setText(alarmName);
			holder.AlarmTime.setText(pushTime);
			holder.AlarmType.setText(alarmShowType);
			// Hidden by default because a recycled row may still show a face from its previous
			// position.
			holder.AlarmFace.setVisibility(View.GONE);
			if (alarmKeyType.equals("FaceDetection")
					|| alarmKeyType.equals("FaceOverHeating")) {
				holder.AlarmFace.setVisibility(View.VISIBLE);
				holder.AlarmFace
						.setImageResource(R.drawable.eventlist_face);
				final String tag = String.valueOf(position);
				holder.AlarmFace.setTag(tag);
				// 判断图片是否存在
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				Date date = null;
				try {
					date = dateFormatter.parse(alarmTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// If the time fails to parse, the calendar keeps the current time, so the file
				// name then reflects the moment of drawing, not the alarm.
				Calendar calendar = Calendar.getInstance();
				if (date != null) {
					calendar.setTime(date);
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int seconds = calendar.get(Calendar.SECOND);
				// The file name is a 14-digit yyyyMMddHHmmss stamp with each part zero-padded; it
				// is used for both the picture and its thumb variant under the alarm id folder.
				String fileName = String.format("%04d%02d%02d%02d%02d%02d",
						year, month, day, hour, minute, seconds);
				final String basePath = mFacePicturePath + alarmId + "/";
				final String facePicPath = basePath + fileName + ".jpg";
				final String facePicThumbPath = basePath + fileName
						+ "thumb.jpg";

				File file1 = new File(facePicThumbPath);
				// A cached thumbnail is decoded and scaled to 64x64 without filtering. Otherwise a
				// DownFacePictureTask fetches it, given the zero-based channel and the position
				// tag set on the view.
				if (file1.exists()) {
					mBitmap = BitmapFactory.decodeFile(facePicThumbPath,
							null);
					if (mBitmap != null) {
						LogHelper.d(TAG, "alarmId：" + alarmId + ",本地缩略图已存在，直接显示"
								+ mBitmap.getWidth() + "," + mBitmap.getHeight(),
								null);
						mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64,
								false);
						holder.AlarmFace.setImageBitmap(mBitmap);
					}
				} else {
					Integer devID = Integer.parseInt(deviceId);
					Device device = DeviceManager.instance().getDeviceByID(
							devID);
					DownFacePictureTask downTask = new DownFacePictureTask(10,
							holder.AlarmFace, device, Integer
									.parseInt(channelNum) - 1, tag, basePath,
							facePicPath, facePicThumbPath, alarmTime, this);
					downTask.execute(new String[0]);
				}
			} else {
				holder.AlarmFace.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView AlarmTime;
			TextView AlarmName;
			TextView AlarmType;
			TextView AlarmMsg;
			ImageView AlarmIcon;
			ImageView AlarmFace;
		}
	}
}
