/*
 * Hosts the alarm section: a side menu built from an XML raw resource chooses one of four content
 * fragments (alarm box view, box management, event list and local files). The title bar's center
 * text and right button are reset for each fragment. onCreate must build the views (initUI) and
 * the menu data (parseDemosXml, then initData) before the first gotoFragment, because gotoFragment
 * writes to the title views and the adapter. The current alarm box, the device list from
 * DeviceManager.getAllDevice(2) and the selected device id are shared by the title code, the popup
 * callback and the broadcast receiver. A launch or new intent whose boolean extra "type" is true
 * takes the push path instead: it marks the stored message read and opens the event list for it.
 */
package com.mm.android.direct.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.box.AlarmDeviceListActivity;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmboxListActivity;
import com.mm.android.direct.alarm.boxmanager.BoxManagerFragment;
import com.mm.android.direct.alarm.eventmanager.EventMessageFragment;
import com.mm.android.direct.alarm.eventmanager.EventTitlePopupWindow;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警模块主页
 *
 */
@SuppressLint("UseSparseArrays")
public class AlarmActivity extends BaseFragmentActivity implements
		EventTitlePopupWindow.EventTitlePopupListener {
	/**
	 * Static handle to the running screen, set in onCreate and reset to null only by exit(true).
	 */
	public static AlarmActivity instance = null;

	/**
	 * Implemented by content fragments that want the back key first; returning false from
	 * onKeyDown means the fragment handled it, so no exit dialog is shown.
	 */
	public interface OnKeyDownListener {
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}

	/**
	 * True until the side menu is first opened; openLeftMenu uses it to hide the menu view briefly
	 * on that first open only.
	 */
	private boolean mIsFirstClick = true;

	/**
	 * Fragment consulted by the back key and the exit dialog; set only through setCurFragment,
	 * which gotoFragment calls last.
	 */
	private Fragment mCurrentFragment;

	private ImageView mRightView;

	private ImageView mRigthTestView;

	/**
	 * Most recent fragment built by gotoFragment or onActivityResult; updateCureDevice and the
	 * receiver check whether it is an AlarmBoxFragment before touching the title or pushing device
	 * info.
	 */
	Fragment mCurFragment;

	/**
	 * Alarm box shown by the alarm box fragment; getFragment(1) passes it as "alarmBoxInfo", and
	 * updateCureDevice sets it to null when no devices remain.
	 */
	AlarmBoxDevice mCurDevice;

	private Activity mActivity;

	private ExpandableListView mExpListView;

	private List<MenuItem> menuItemList;

	/**
	 * Menu entries parsed from XML, each map holding "id" (Integer), "image" (drawable id) and
	 * "title" (resolved string).
	 */
	private List<Map<String, Object>> mDataList;

	private ExplandListAdapter exAdapter;
	
	/**
	 * Children per group, keyed by group position (0, 1, ...) rather than by the resource id
	 * stored in mGroup.
	 */
	private HashMap<Integer, List<MenuItem>> mChildren;
	
	/**
	 * String resource ids of the group headers; the adapter draws groups as empty views, so these
	 * only set the group count.
	 */
	private List<Integer> mGroup;

	private View mLeftMenu;

	private ResideMenu mResideMenu;

	private TextView mCenterTile;

	private ImageView mTitleLeft;

	private View mTitleView;

	/**
	 * Device id the title currently shows; sent as msg.obj with messages 100 and 101 to the
	 * content fragment.
	 */
	private int mCurrentDeviceId;

	MessageReceiver mReceiver;

	private EventTitlePopupWindow mTitlePopupWindow;
	/**
	 * Cached result of getAllDevice(2), refreshed by several methods; onClick(position) indexes
	 * into it, so it must match the list the popup was last given.
	 */
	private List<Device> mDevices;

	/**
	 * Order matters here: mActivity must be set before parseDemosXml because its listeners resolve
	 * resources through mActivity, and initData must run before the adapter is built from mGroup
	 * and mChildren.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.alarm_activity);

		initUI();

		mActivity = this;
		mDataList = parseDemosXml();
		initData();
		
		// 初始化菜单
		mLeftMenu = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main, null);
		mExpListView = (ExpandableListView)mLeftMenu.findViewById(R.id.mainmenu_leftmenu);
		exAdapter = new ExplandListAdapter(mGroup, mChildren);
		exAdapter.setSelectItem(0, 0);
		mExpListView.setAdapter(exAdapter);
		setUpMenu(mLeftMenu);
		mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Stays true, so every child click moves the highlight to the clicked row, even
				// for ids outside 21 to 24 that switch nothing.
				boolean change = true;
				int functionID = 0;
				MenuItem menuItem = (MenuItem)exAdapter.getChild(groupPosition, childPosition);
				functionID = menuItem.id;
				
				mResideMenu.closeMenu();
				// Only group 0 exists; menu ids 21, 22, 23 and 24 open fragments 1, 2, 3 and 4
				// respectively.
				switch (groupPosition) {
				case 0: //功能
					switch(functionID) {
					case 21: //报警设备配置
						gotoFragment(1, null);
						break;
					case 22: //报警设备管理
						gotoFragment(2, null);
						break;
					case 23: //报警事件列表
						gotoFragment(3, null);
						break;
					case 24:
						gotoFragment(4,null);
						break;
					default:
						break;
					}
					break;
				}
				if (change) {
					exAdapter.setSelectItem(groupPosition, childPosition);
					exAdapter.notifyDataSetInvalidated();
				}
				return false;
			}
		});
		
		// Consuming every group click stops the user from collapsing a group, so the menu stays
		// fully expanded after the loop below.
		mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		for(int i=0;i<mGroup.size();i++){
			mExpListView.expandGroup(i);
		}
		
		View homeView = mLeftMenu.findViewById(R.id.home_area);
		homeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});
		
		// Unregistered in onDestroy; it reloads the current alarm box when the update broadcast
		// arrives.
		mReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mm.android.direct.gdmssphone.updateAlarmbox");
		registerReceiver(mReceiver, filter);

		// A missing extra defaults to false, so a normal launch opens the alarm box fragment.
		boolean bPush = getIntent().getBooleanExtra("type", false);
		if (bPush) {
			gotoPushFragment();
		} else {
			gotoFragment(1, null);
		}
		
	}
	
	/**
	 * Clears the stored flag before showing the dialog, so the tip appears once each time the flag
	 * is set; the dialog can only be closed by its button.
	 */
	private void onCheckNeedReSubscribeTip() {
		boolean isNeedReSubscribe = SharedPreferUtility.getNeedReSubscribe(this);
		if (isNeedReSubscribe) {
			SharedPreferUtility.setNeedReSubscribe(this, false);
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.re_subcrible_tips)
					.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
			CommonUtils.setAlertButtonCenter(dialog, 0);
		}
	}

	@Override
	protected void onResume() {
		// Records this section as the current position before the base class resumes.
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(),
				"ALARM");
		super.onResume();

	}

	/**
	 * Handles the device picker started by the right title button with request code 110
	 * (setRightIcon case 1). The returned device becomes the current alarm box and the title shows
	 * its name. A fresh alarm box fragment then gets the device as "alarmBoxInfo", replacing the
	 * arguments getFragment already set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 110 && resultCode == RESULT_OK){
			Device device = (Device) data.getSerializableExtra("device");
			Log.i("info", device.getDeviceName());
			mCurDevice = (AlarmBoxDevice)device;
			setTitleText(1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarmBoxInfo", device);
			mCurFragment = (Fragment)getFragment(1);
			mCurFragment.setArguments(bundle);
			
			switchFragment(mCurFragment, R.id.content);
		}
	}

	/**
	 * Replaces the stored intent so gotoPushFragment and the extras read below see the new data
	 * rather than the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		boolean push= getIntent().getBooleanExtra("type", false);
		if (push) {
			gotoPushFragment();
		} else {
			// Extras may carry "box_id"; when they are null, gotoFragment falls back to the first
			// alarm box.
			gotoFragment(1, getIntent().getExtras());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Back is always consumed. With a listening fragment, an open side menu is closed first,
		// and a false answer from the fragment ends handling; in every other case the exit
		// confirmation appears.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentFragment != null
					&& mCurrentFragment instanceof OnKeyDownListener) {

				if (mResideMenu.isOpened()) {
					mResideMenu.closeMenu();
					return true;
				}

				boolean showExitDialog = ((OnKeyDownListener) mCurrentFragment)
						.onKeyDown(keyCode, event);
				if (!showExitDialog) {
					return true;
				}

			}
			AlertDialog mExitDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.common_msg_exit_app)
					.setTitle(R.string.common_msg_title).setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Gives the fragment a chance to clean up before exit(true)
									// ends the process.
									if (mCurrentFragment != null
											&& mCurrentFragment instanceof CCTVMainActivity.OnExitListener) {
										((CCTVMainActivity.OnExitListener) mCurrentFragment)
												.onExit();
									}
									exit(true);
								}
							}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							}).show();

			CommonUtils.setAlertButtonCenter(mExitDialog, 2);
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the menu model: converts parsed maps into MenuItem objects, creates one group, and
	 * gives each group its own list holding every item in parsed order. It also loads the device
	 * list and the device popup that the center title opens.
	 */
	private void initData(){
		menuItemList = new ArrayList<MenuItem>();
		MenuItem menuItem = null;
		for(int i=0;i<mDataList.size();i++){
			menuItem = new MenuItem();
			menuItem.id = (Integer) mDataList.get(i).get("id");
			menuItem.imageID = (Integer)mDataList.get(i).get("image");
			// Throws NullPointerException when a parsed entry has no "title" key.
			menuItem.title = mDataList.get(i).get("title").toString();
			menuItemList.add(menuItem);
		}
		
		mGroup = new ArrayList<Integer>();
		mGroup.add(R.string.fun_commonly_used);
		
		mChildren = new HashMap<Integer, List<MenuItem>>();
		List<MenuItem> childList = null;
		for(int i=0;i<mGroup.size();i++){
			childList = new ArrayList<MenuItem>();
			for(int j=0;j<menuItemList.size();j++){
				childList.add(menuItemList.get(j));
			}
			mChildren.put(i, childList);
		}
		
		mDevices = DeviceManager.instance().getAllDevice(2);
		mTitlePopupWindow = new EventTitlePopupWindow(this, mDevices, -1, 295);
		mTitlePopupWindow.setEventTitlePopupListener(this);
	}
	
	/**
	 * Configures the sliding menu with no 3D effect, a 0.9 scale and no shadow, and attaches it to
	 * this activity; the listener below reacts to nothing.
	 */
	private void setUpMenu(View view) {
		mResideMenu = new ResideMenu(this, view);
		mResideMenu.setUse3D(false);
		mResideMenu.setBackground(R.drawable.homepage_bg);
		mResideMenu.attachToActivity(this);
		mResideMenu.setMenuListener(menuListener);
		mResideMenu.setScaleValue(0.9f);
		mResideMenu.setShadowVisible(false);
	}

	/**
	 * Reports false while the menu has not been created yet.
	 */
	public boolean getResideMenuState() {
		if (mResideMenu != null) {
			return mResideMenu.isOpened();
		}

		return false;
	}

	public void setResideMenuState(boolean state) {
		if (mResideMenu != null) {
			if (state) {
				mResideMenu.openMenu();
			} else {
				mResideMenu.closeMenu();
			}
		}
	}

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {

		}

		@Override
		public void closeMenu() {

		}
	};

	/**
	 * Ends the whole app only when appExit is true. It logs out of every login, cleans up the
	 * network SDK, finishes this screen and the main activity, then terminates the process with
	 * System.exit(0). A false argument does nothing.
	 */
	private void exit(boolean appExit) {
		if (appExit) {
			// 退出登陆
			LoginModule.instance().logOutAll();
			instance = null;
			INetSDK.Cleanup();
			finish();
			Activity activity = MyApplication.getInstance().getMainActivity();
			if(activity != null){
				activity.finish();
			}
			System.exit(0);

		}
	}
	public void setCurFragment(Fragment mCurFragment) {
		this.mCurrentFragment = mCurFragment;
	}

	/**
	 * Maps a menu index to a new fragment instance; indexes other than 1 to 4 give null, which
	 * switchFragment then ignores. Index 1 carries the current alarm box and index 4 carries
	 * "type" 2.
	 */
	private BaseFragment getFragment(int index) {
		BaseFragment fragment = null;
		if(index == 1){
			fragment = new AlarmBoxFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarmBoxInfo", mCurDevice);
			fragment.setArguments(bundle);
		}else if(index == 2){
			fragment = new BoxManagerFragment();
		}else if(index == 3){
			fragment = new EventMessageFragment();
		}else if(index == 4){
			fragment = new LocalFileFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * Push entry point. The message is read into a local before onClearBundle removes the extras,
	 * so the later steps still have it. The event list child (position 2) is highlighted and the
	 * event fragment opened only when storage checks pass; otherwise a toast appears and the
	 * content is left unchanged.
	 */
	public void gotoPushFragment() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under the app name's resource id.
		nm.cancel(UIUtility.getAppNameId(this));

		String message = getIntent().getStringExtra("msg");

		// 清除广播点击事件跳转原有的数据
		this.onClearBundle();
		// 标记消息为已读，并清除消息条目
		this.onEventRead(message);

		this.onParseAndShowTitle(message);

		// 检测SD卡和空间大小
		if (this.onCheckSDCard()) {
			// 加载报警事件
			exAdapter.setSelectItem(0, 2);
			exAdapter.notifyDataSetInvalidated();
			gotoMessageFragment(message);
		}
	}

	// 根据选择菜单项的索引切换界面Fragment
	public void gotoFragment(int index, Bundle bundle) {
		// Highlights child index-1, so the menu order 21 to 24 must match fragments 1 to 4; for
		// example gotoFragment(3) highlights the third item, the event list.
		if(exAdapter != null) {
			exAdapter.setSelectItem(0, index-1);
		}
		
		if(index == 1) {
			// bundle.getInt returns 0 when "box_id" is absent. With no bundle and an empty device
			// list, mCurDevice keeps its previous value.
			if (bundle != null) {
				int boxId = bundle.getInt("box_id");
				mCurDevice = (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(boxId);
			}else{
				if(mDevices.size() != 0){
					mCurDevice = (AlarmBoxDevice) mDevices.get(0);
				}
			}
		}
		
		mCurFragment = getFragment(index);
		switchFragment(mCurFragment, R.id.content);
		
		// Refreshed after the switch; the event list title becomes a dropdown only with two or
		// more devices, since with one there is nothing to choose.
		mDevices = DeviceManager.instance().getAllDevice(2);
		if(index == 3 && mDevices != null && mDevices.size() > 1){
			Drawable drawable = getResources().getDrawable(R.drawable.cameralist_body_fold_h);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mCenterTile.setCompoundDrawables(null, null, drawable, null);
			mCenterTile.setClickable(true);
		}else{
			mCenterTile.setCompoundDrawables(null, null, null, null);
			mCenterTile.setClickable(false);
		}
		
		// Local files hide the title bar entirely.
		if (index == 4) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
		}
		
		setTitleText(index);
		setRightIcon(index);

		// Done last so the back key handler sees the fragment just shown.
		setCurFragment(mCurFragment);
	}

	public void showTitle() {
		if (mTitleView != null) {
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitle() {
		if (mTitleView != null) {
			mTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the center title per index. For index 3 it also resets mCurrentDeviceId to the first
	 * device, so a later delete request targets that device until the popup picks another.
	 */
	public void setTitleText(int index) {
		
		if(mTitleLeft != null) {
			mTitleLeft.setVisibility(View.VISIBLE);
		}
		
		switch(index) {
		case 1:
			mCenterTile.setText(getResources().getString(R.string.fun_alarm_box));
			if(mCurDevice != null) {
				mCenterTile.setText(mCurDevice.getDeviceName());
			}
			break;
		case 2:
			mCenterTile.setText(getResources().getString(R.string.fun_dev_manage));
			break;
		case 3:
			mDevices = DeviceManager.instance().getAllDevice(2);
			// With no devices, the id stays unchanged and the generic event list title is shown.
			if(mDevices.size() > 0){
				mCenterTile.setText(mDevices.get(0).getDeviceName());
				mCurrentDeviceId = mDevices.get(0).getId();
			}else{
				mCenterTile.setText(getResources().getString(R.string.fun_event_list));
			}
			break;
		case 4:
			mCenterTile.setText(getResources().getString(R.string.fun_local_manager));
			break;
		}
	}

	/**
	 * Starts from a default icon whose click opens the alarm box list, then overrides icon and
	 * action for indexes 1 to 3; index 4 and any other keep the default.
	 */
	public void setRightIcon(int index) {
		
		mRightView.setBackgroundResource(R.drawable.title_alarmbox_list_bg);
		mRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AlarmActivity.this, AlarmboxListActivity.class));
			}
		});
		
		if(mTitleLeft != null) {
			mTitleLeft.setVisibility(View.VISIBLE);
		}
		
		switch(index) {
		case 1:
			mRightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivityForResult(new Intent(AlarmActivity.this, AlarmDeviceListActivity.class), 110);
				}
			});
			break;
		case 2:
			mRightView.setBackgroundResource(R.drawable.title_add_btn);
			mRightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AlarmActivity.this, AddAlarmBoxActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 3:
			mRightView.setBackgroundResource(R.drawable.common_nav_deleteall_n);
			mRightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends message 101 with the selected device id to whatever fragment currently
					// fills the content container; the cast assumes it is a BaseFragment.
					BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
					Message msg = new Message();
					msg.what = 101;
					msg.obj = mCurrentDeviceId;
					if(baseFragment != null){
						baseFragment.handleMessage(msg);
					}
				}
			});
			
			break;
		}
	}

	/**
	 * Replaces whatever occupies container id and commits at once; a null fragment is skipped.
	 */
	public void switchFragment(Fragment fragment, int id) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(id, fragment);

			ft.commit();
			
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	

	/**
	 * Looks up the title bar views. Setting a click listener makes the center title clickable, so
	 * gotoFragment's later setClickable calls decide whether the dropdown actually responds.
	 */
	public void initUI() {
		mTitleView = this.findViewById(android.support.v4.R.id.title);
		mCenterTile = (TextView) findViewById(R.id.title_center);
		mCenterTile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads devices and hands the same list to the popup, keeping mDevices aligned
				// with the positions onClick(position) receives.
				mDevices = DeviceManager.instance().getAllDevice(2);
				mTitlePopupWindow.setDeviceList(mDevices);
				mTitlePopupWindow.showAsDropDown(mTitleView);
			}
		});
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openLeftMenu();
				
			}
		});
		
		mRightView = (ImageView) findViewById(R.id.title_right_image);
		
		mRigthTestView = (ImageView) findViewById(R.id.title_right_test_image);
		mRigthTestView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends message 102, without an object, to the fragment in the content container.
				BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
				Message msg = new Message();
				msg.what = 102;
				if(baseFragment != null){
					baseFragment.handleMessage(msg);
				}
			}
		});
	}

	/**
	 * 解析demo的xml文件,加载图标和标题
	 */
	@SuppressWarnings("deprecation")
	private List<Map<String, Object>> parseDemosXml() {

		// currentItem is one working map shared by all item elements: each child element's
		// listener writes into it, and the end of an item copies it into items. It is never
		// cleared, so an item missing an image or title inherits the previous item's value.
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		final Map<String, Object> currentItem = new HashMap<String, Object>();

		// Whitelist of menu ids; for example an item with id 23 is kept, while an item with id 25
		// is dropped when its end tag is seen.
		String functionList = "21,22,23,24";
		final String[] functionItems= functionList.split(",");;

		final RootElement root = new RootElement("items");
		final Element item = root.getChild("item");

		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {

				if (functionItems != null) {
					boolean isContain = false;
					for (int i = 0; i < functionItems.length; i++) {
						// Compares the text of the parsed Integer id against each allowed id.
						if (functionItems[i].equals(currentItem.get("id")
								.toString())) {
							isContain = true;
							break;
						}
					}

					if (!isContain) {
						return;
					}
				}
				items.add(new HashMap<String, Object>(currentItem));
			}
		});
		item.getChild("image").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// No default type is given, so the body text must name the resource type
						// as well as its entry; an unknown name yields 0.
						int imageId = getResources().getIdentifier(body, null,
								mActivity.getPackageName());
						currentItem.put("image", imageId);
					}
				});
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						int titleId = getResources().getIdentifier(body, null,
								mActivity.getPackageName());
						// getString throws if the name resolved to 0, and that exception leaves
						// Xml.parse and is wrapped in the RuntimeException below.
						String titleValue = getString(titleId);
						currentItem.put("title", titleValue);
					}
				});
		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						currentItem.put("id", Integer.parseInt(body));
					}
				});
		// Any parse failure is rethrown unchecked, so a malformed menu file stops onCreate; the
		// stream is closed in every case.
		InputStream menuStream = getResources().openRawResource(R.raw.menu_listitems);
		try {
			Xml.parse(menuStream,
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				menuStream.close();
			} catch (IOException ignored) {
			}
		}
		return items;
	}
	
	/**
	 * Picks the title for a push message, looking up field 1 of the "::"-separated message as a
	 * device UID. If no device matches, the first device is used only when there are at least two.
	 * With one or none, the generic event list title shows and mCurrentDeviceId keeps its old
	 * value. The right button is then set to event list mode.
	 */
	private void onParseAndShowTitle(String message) {
		List<Device> tempDevList =  DeviceManager.instance().getAllDevice(2);
		
		String msgArr[] = message.split("::");
		Device device = DeviceManager.instance().getDeviceByUID(msgArr[1]);
		
		if(device != null){
			mCenterTile.setText(device.getDeviceName());
			mCurrentDeviceId = device.getId();
		}else{
			if(tempDevList != null && tempDevList.size() > 1){
				mCenterTile.setText(tempDevList.get(0).getDeviceName());
				mCurrentDeviceId = tempDevList.get(0).getId();
			}else{
				mCenterTile.setText(getResources().getString(R.string.fun_event_list));
			}
		}
		
		
		if(tempDevList != null && tempDevList.size() > 1){
			Drawable drawable = getResources().getDrawable(R.drawable.cameralist_body_fold_h);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mCenterTile.setCompoundDrawables(null, null, drawable, null);
			mCenterTile.setClickable(true);
		}else{
			mCenterTile.setCompoundDrawables(null, null, null, null);
			mCenterTile.setClickable(false);
		}
		
		setRightIcon(3);
		
	}
	
	/**
	 * 清除广播消息
	 */
	private void onClearBundle() {
		// Called after gotoPushFragment has copied the message into a local, so removing it here
		// loses nothing.
		this.getIntent().removeExtra("type");
		this.getIntent().removeExtra("msg");
		this.getIntent().removeExtra("source");
	}
	
	/**
	 * 标记为为已读消息并删除消息
	 * 
	 * @param message
	 *            报警消息
	 */
	private void onEventRead(String message) {
		// Marks a message as read by replacing its last "::" field with 1; for example
		// "a::b::c::d::e::7::0" becomes "a::b::c::d::e::7::1", and field 5, "7", is the storage
		// key. When the store has no "first" entry, the message is written under key "0" with
		// first 0 and last 1 instead. A message with fewer than six fields throws inside the try
		// and is only logged.
		try {
			SharedPreferences sp = this.getSharedPreferences(
					"alarmBox_pushMessages", Context.MODE_PRIVATE);
			String id = message.split("::")[5];
			// 标记为已读
			String msg = message.substring(0, message.lastIndexOf("::")) + "::1";
			SharedPreferences.Editor editor = sp.edit();

			// 没有任何存储
			if (sp.getInt("first", -1) == -1) {
				editor.putString(String.valueOf(0), msg);
				editor.putInt("first", 0);
				editor.putInt("last", 1);
			} else {
				String pushMsg = sp.getString(id, null);
				if (pushMsg == null) { // 第一次存储消息
					editor.putString(id, msg);
				} else { // 消息替换
					editor.putString(id, msg);
				}
			}
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 检查手机空间大小
	 */
	private boolean onCheckSDCard() {
		// True only when storage is mounted and UIUtility.checkSDCard passes; each failure shows
		// its own toast.
		boolean result = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			if (UIUtility.checkSDCard()) {
				result = true;
			} else {
				showToast(R.string.common_msg_sdcard_full);// 提示SDCard可用空间不足
			}
		} else {
			showToast(R.string.pb_sdcard_not_exist);// SDCard不存在
		}

		return result;
	}
	
	
	/**
	 * Opens a new event list fragment flagged as a push event and given the raw message.
	 */
	private void gotoMessageFragment(String message) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		bundle.putString("msg", message);
		
		Fragment mEventsFragment = new EventMessageFragment();
		mEventsFragment.setArguments(bundle);
		switchFragment(mEventsFragment, R.id.content);
	}
	
	@Override
	public void onDismiss() {
		
	}
	
	/**
	 * Popup callback: position indexes mDevices, which the center title click refreshed just
	 * before showing the popup. The content fragment then receives message 100 with the chosen id.
	 */
	@Override
	public void onClick(int position) {
		mCenterTile.setText(mDevices.get(position).getDeviceName());
		mCurrentDeviceId = mDevices.get(position).getId();
		
		BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if(baseFragment != null){
			Message msg = new Message();
			msg.what = 100;
			msg.obj = mCurrentDeviceId;
			baseFragment.handleMessage(msg);
		}
		
	}
	
	class MenuItem {
		public int id;
		public int imageID;
		public String title;
	}
	
	/**
	 * Adapter for the side menu. Children are recycled through a ChildHolder tag; the child
	 * matching the stored group and child selection is drawn highlighted, all others in white.
	 * Groups render as empty views, with a divider background on groups after the first.
	 */
	class ExplandListAdapter extends BaseExpandableListAdapter{

		class ChildHolder {
			TextView title;
			ImageView image; 
		}

		private int groupSelectItem = -1;
		private int childSelectItem = -1;
		
		private List<Integer> mGroup;
		private Map<Integer, List<MenuItem>> mChildren;
		
		public ExplandListAdapter(List<Integer> group,
				Map<Integer, List<MenuItem>> children) {
			mGroup = group;
			mChildren = children;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChildren.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positional ids are reported as stable, which holds while the child lists keep the
			// order they had when the adapter was created.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildHolder childHolder ;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(AlarmActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
				childHolder.title = (TextView)convertView.findViewById(R.id.menu_child_name);
				childHolder.image = (ImageView)convertView.findViewById(R.id.menu_child_icon);
				convertView.setTag(childHolder);
			}else {
				childHolder = (ChildHolder)convertView.getTag();
			}

			MenuItem menuItem = (MenuItem) getChild(groupPosition, childPosition);
			
			childHolder.image.setImageResource(menuItem.imageID);
			childHolder.title.setText(menuItem.title);
			
			if(groupPosition == groupSelectItem && childPosition == childSelectItem) {
				childHolder.title.setTextColor(Color.parseColor("#00B2FF"));
				childHolder.image.setSelected(true);
			}else {
				childHolder.title.setTextColor(Color.parseColor("#FFFFFF"));
				childHolder.image.setSelected(false);
			}
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildren.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;

			if (groupPosition == 0) {
				view = new View(mActivity);
			}else {
				view = new View(mActivity);
				view.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Only stores the selection; rows redraw when the caller invalidates the adapter, as the
		 * child click handler and gotoPushFragment do.
		 */
		public void setSelectItem(int groupSelectItem, int childSelectItem) {
			this.groupSelectItem = groupSelectItem;
			this.childSelectItem = childSelectItem;
		}
		
	}
	
	/**
	 * On the first open, the menu view is hidden and shown again 200 ms later; later opens just
	 * open the menu.
	 */
	public void openLeftMenu(){
		mResideMenu.openMenu();
		// 首次打开时短暂隐藏菜单再显示
		if (mIsFirstClick){
			mLeftMenu.setVisibility(View.GONE);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLeftMenu.setVisibility(View.VISIBLE);
				}
			}, 200);
			mIsFirstClick = false;
		}
	}
	
	/**
	 * Refreshes devices after a deletion or update. If the removed id is the current box, or delId
	 * is -1 as the receiver passes, the first remaining device becomes current, or null when none
	 * are left. The title is updated only while the alarm box fragment is the latest one built.
	 */
	public void updateCureDevice(int delId){
		mDevices =  DeviceManager.instance().getAllDevice(2);
		
		// 删除报警主机时判断是否删除掉的设备是当前设备
		if ((null != mCurDevice && mCurDevice.getId() == delId) || delId == -1) {
			if(mDevices.size() != 0){
				mCurDevice = (AlarmBoxDevice) mDevices.get(0);
			}else{
				mCurDevice = null;
			}
		}
		
		if(mCurFragment instanceof AlarmBoxFragment){
			if(mCurDevice != null) {
				mCenterTile.setText(mCurDevice.getDeviceName());
			}else{
				mCenterTile.setText(getResources().getString(R.string.fun_alarm_box));
			}
		}
	}

	/**
	 * Balances the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		
	}
	
	/**
	 * On the alarm box update broadcast, makes the first device current and pushes it into the
	 * alarm box fragment if that is the latest one built.
	 */
	class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mm.android.direct.gdmssphone.updateAlarmbox"
					.equals(action)) {
				updateCureDevice(-1);
				
				if (mCurFragment instanceof AlarmBoxFragment) {
					((AlarmBoxFragment) mCurFragment)
							.updateBoxInfo(mCurDevice);
				}
			}
		}
		
	}

}
