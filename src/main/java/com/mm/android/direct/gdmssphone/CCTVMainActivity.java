/*
 * Runs the app's main screen: a sliding ResideMenu holds an expandable menu built from a raw XML
 * resource, and each menu choice swaps a content fragment into main_content_fragment through
 * switchContent. On creation, and again on each new intent, the launch intent decides what opens
 * first: a push message records the event in preferences and opens a PushFragment, a VIP request
 * opens a live preview of one channel, and otherwise live preview opens. The activity tracks the
 * fragment it shows in mCurrentFragment so that back-key handling, push re-showing and exit can
 * reach it. The last menu position is saved with the instance state, and on restore it is replayed
 * through switchFragment.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.devicemanager.InstaonLogOutActivity;
import com.mm.android.direct.devicemanager.InstaonTypeActivity;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.IEventHandler;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.login.LoginModule;
import com.mm.logic.utility.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the title bar's left button, and IEventHandler so that fragments
 * can pass messages to the fragment in a given container through handlerFragmentEvent.
 */
@SuppressLint("UseSparseArrays")
public class CCTVMainActivity extends FragmentActivity implements
		OnClickListener, IEventHandler {
	/**
	 * Static handle to the live activity; exit and onDestroy set it back to null.
	 */
	public static CCTVMainActivity instance = null;
	/** GroupView显示的内容 */
	private List<Integer> mGroup;
	/** ChildView显示的内容 */
	private HashMap<Integer, List<MenuItem>> mChildren;
	/**侧拉菜单的器材*/
	private ResideMenu mResideMenu;

	/**
	 * Expandable list inside the side menu; it is fed by exAdapter from mGroup and mChildren.
	 */
	private ExpandableListView mExpListView;
	private ExplandListAdapter exAdapter;

	/**
	 * Root view of the side-menu layout, inflated in onCreate and handed to ResideMenu in
	 * setUpMenu.
	 */
	private View mLeftMenu;

	/**
	 * Group position of the last menu choice; onSaveInstanceState stores it and onCreate reads it
	 * back on restore.
	 */
	private int mGroupID;
	/**
	 * Child position of the last menu choice; switchFragment uses it, not the XML id, to place the
	 * highlight.
	 */
	private int mItemPosition;

	/**
	 * Dimming overlay that showPopBg and hindPopBg toggle.
	 */
	private View mPopWindowBg;
	private View account_info;
	private View account;
	private TextView userName;
	private TextView email;
	private TextView login_hint;
    /**
     * Flat menu entries built from mDataList; initData copies them into each group's child list.
     */
    private List<MenuItem> menuList ;  
	/* 判断是否是无应答的状态 */
	private boolean isNoAnswerCall = false;

	private boolean mIsFirstClick = true;
	/**
	 * Request code that onActivityResult checks before it opens a VIP preview or ends the process.
	 */
	private static final int CHECKVIP = 113;

	/**
	 * Raw menu entries parsed from XML, one map per item with "id", "image" and "title" keys.
	 */
	private List<Map<String, Object>> mDataList;
	/**
	 * Set to this in onCreate, before parseDemosXml, which reads the application context through
	 * it.
	 */
	private Activity mActivity;
	private Fragment mMenuFrag;
	/**
	 * Fragment last placed by switchContent, pushDisk or setFlagment; back-key, exit and onResume
	 * logic act on it.
	 */
	private Fragment mCurrentFragment;
	/**
	 * A single Toast reused by showToast so that repeated messages replace each other rather than
	 * queue.
	 */
	private Toast mToast;

	/**
	 * Posts to the UI thread so that callers on any thread can use it, and does nothing once the
	 * activity is finishing.
	 */
	private void showToast(int resId) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(CCTVMainActivity.this, resId,
								Toast.LENGTH_LONG);
					}
					// The toast is created with LENGTH_LONG but is set to LENGTH_SHORT before
					// every show, so every message shows for the short duration.
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	/**
	 * Must run after mDataList is parsed; it fills menuList, mGroup and mChildren, which the
	 * adapter built in onCreate reads.
	 */
	private void initData() {
		menuList = new ArrayList<MenuItem>();
		//将菜单项放入menuList中
		for(int i = 0;i<mDataList.size();i++){
			MenuItem menuitem = new MenuItem();
			menuitem.id = (Integer) (mDataList.get(i).get("id")); 
			menuitem.imageID = (Integer) mDataList.get(i).get("image");
			menuitem.title =  mDataList.get(i).get("title").toString();
			menuList.add(menuitem);
		}
		/**
		 * 初始化expandlistview
		 */
		mGroup = new ArrayList<Integer>();
		// Only one group exists, so every menu entry sits under group position 0.
		mGroup.add(R.string.fun_commonly_used);

		mChildren = new HashMap<Integer, List<MenuItem>>();
		for (int i = 0; i < mGroup.size(); i++) {
			List<MenuItem> listChild = new ArrayList<MenuItem>();
			for(int j=0;j<menuList.size();j++){
				  listChild.add(menuList.get(j));
			}
			// Keys are group positions (0 to mGroup.size()-1), matching the groupPosition that the
			// adapter looks up.
			mChildren.put(i, listChild);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so other code can reach this activity during fragment
		// restore. It is cleared in exit and in onDestroy.
		instance = this;
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.main_center_layout);
		mPopWindowBg = this.findViewById(R.id.popWindow_bg);
		// A "type" extra of true marks a launch from a push notification; its notification is
		// cancelled and the message opens the push screen, and a no-answer call forces push type
		// 3.
		boolean bPush = getIntent().getBooleanExtra("type", false);
		if (bPush) {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(UIUtility.getAppNameId(this));
			String msg = getIntent().getStringExtra("msg");
			int type = getIntent().getIntExtra("pushType", 0);
			isNoAnswerCall = getIntent()
					.getBooleanExtra("NoAnswerCall", false);
			if (isNoAnswerCall) {
				type = 3;
			}
			openPush(msg, type);
		} else {
			openLivePreview();
		}
		// Removing the flag keeps later reads of this intent from handling the same push again.
		getIntent().removeExtra("type");
		mActivity = this;
		// Parsing must come after mActivity is set, and initData after parsing, since each step
		// reads the previous step's result.
		mDataList = parseDemosXml();
		// 初始化菜单栏
		initData();

		 LayoutInflater inflater = (LayoutInflater) this.
		 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 mLeftMenu = (View) inflater.inflate(R.layout.main, null);
		account_info = mLeftMenu.findViewById(R.id.account_info);
		account = mLeftMenu.findViewById(R.id.account);
		userName = (TextView) mLeftMenu.findViewById(R.id.userName);
		email = (TextView) mLeftMenu.findViewById(R.id.email);
		login_hint = (TextView) mLeftMenu.findViewById(R.id.login_hint);
		// The account row opens the log-out screen when the "dss_config" login flag is set and the
		// login-type screen otherwise, then closes the menu.
		account.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("dss_config",Context.MODE_PRIVATE);
				boolean islogin = settings.getBoolean(InstaonTypeActivity.InstaonLogin, false);
				if(islogin){
					startActivity(new Intent(CCTVMainActivity.this, InstaonLogOutActivity.class));
				}else{
					startActivity(new Intent(CCTVMainActivity.this, InstaonTypeActivity.class));
				}
				mResideMenu.closeMenu();
			}
		});
		 mExpListView = (ExpandableListView)mLeftMenu.findViewById(R.id.mainmenu_leftmenu);
		exAdapter = new ExplandListAdapter(mGroup, mChildren);
		// Highlights the first entry before any click, matching the preview opened on a normal
		// launch.
		exAdapter.setSelectItem(0, 0);
		mExpListView.setAdapter(exAdapter);
		setUpMenu(mLeftMenu);
		mExpListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Converts the list position into the menu's XML id, which is what
				// switchFragment's switch expects.
				int functionID = ((MenuItem) exAdapter.getChild(groupPosition, childPosition)).id;
				mResideMenu.closeMenu();
				mGroupID = groupPosition;
				mItemPosition = childPosition;
				Log.i("info", "mItemPosition=" + mItemPosition);
				switchFragment(groupPosition, functionID);
				// Returning false leaves the click to the list's default handling after the
				// fragment switch.
				return false;
			}
		});
		// Consuming group clicks stops groups from collapsing, so the groups expanded in the loop
		// below stay open.
		mExpListView.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 设置分组功能失效
				return true;
			}
		});
		for (int i = 0; i < mGroup.size(); i++) {

			mExpListView.expandGroup(i);
		}

		View home_area = mLeftMenu.findViewById(R.id.home_area);
		home_area.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The home area closes this activity and then requests a garbage collection.
				finish();
				System.gc();
			}
		});
		
		// On recreation the saved positions are highlighted again and the XML id found at that
		// position is replayed, so the same content fragment comes back.
		if (savedInstanceState != null) {
			mGroupID = savedInstanceState.getInt("mGroupID");
			mItemPosition = savedInstanceState.getInt("mItemPosition");
			setSelectedMenu(mGroupID, mItemPosition);
			switchFragment(mGroupID, ((MenuItem) exAdapter.getChild(mGroupID, mItemPosition)).id);
		}
	}

	/**
	 * Shows the re-subscribe tip at most once per flag: the preference is cleared before the
	 * dialog appears, so a later call shows nothing until the flag is set again.
	 */
	private void onCheckNeedReSubscribeTip() {
		if (SharedPreferUtility.getNeedReSubscribe(this)) {
			SharedPreferUtility.setNeedReSubscribe(this, false);

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.re_subcrible_tips)
					.setNegativeButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).setCancelable(false).show();
			// Centres the dialog's single button.
			CommonUtils.setAlertButtonCenter(dialog, 0);

		}
	}

	/**
	 * itemID is the id value from the menu XML, not a list position. Unlisted ids change no
	 * content but still move the highlight.
	 */
	private void switchFragment(int groupID, int itemID) {
		// Stays true unless playback refuses to open, so a refused choice leaves the old highlight
		// in place.
		boolean change = true;
		switch (groupID) {
		case 0:
			switch (itemID) {
			case 1:
				goPreviewFragment();
				break;

			case 2:
				// Playback reports false when the SD-card check fails, and in that case the
				// fragment and the highlight both stay unchanged.
				change = goPlaybackFragment();
				break;

			case 3:
				goDeviceManagerFragment();
				break;

			case 4:
				goLocalFileFragment();
				break;

			case 5:
				goEmapFragment();
				break;
			case 6:
				goFavoriteFragment();
				break;
			case 7:
				goPushConfigFragment();
				break;
			case 8:
				goMoreFragment();
				break;
			case 9:
				goHelpFragment();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		if (change) {
			// Highlights by list position (mItemPosition); the XML id can differ from the position
			// whenever the function filter removed earlier items.
			exAdapter.setSelectItem(groupID, mItemPosition);
			exAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Handles intents delivered to the running activity: a VIP extra opens a single-channel
	 * preview, and otherwise a push extra is handled as in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("fragement", "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls, including the one in
		// onActivityResult, read these new extras.
		setIntent(intent);
		boolean vip = getIntent().getBooleanExtra("VIP", false);
		if (vip) {
			int localChannelId = getIntent().getIntExtra("channelId", -1);
			int channelNum = getIntent().getIntExtra("channelNum", 0);
			String deviceName = getIntent().getStringExtra("deviceName");
			String channelName = getIntent().getStringExtra("channelName");
			// For example, device "Gate" and channel "Cam1" give the title "Gate - Cam1".
			String textName = deviceName + " - " + channelName;
			openLivePreview(localChannelId, textName, channelNum);

		} else {
			boolean push = getIntent().getBooleanExtra("type", false);
			if (push) {
				NotificationManager notificationManager = (NotificationManager) CCTVMainActivity.this
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(UIUtility.getAppNameId(this));
				String msg = getIntent().getStringExtra("msg");
				int type = getIntent().getIntExtra("pushType", 0);
				isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall",
						false);
				if (isNoAnswerCall) {
					type = 3;
				}
				openPush(msg, type);
			}

		}
	}

	private void openLivePreview() {
		Fragment previewFragment = new LivePreviewFragment();
		switchContent(previewFragment);
	}

	/**
	 * Packs the push message and its type into the PushFragment's arguments, and marks it as a
	 * push event so the fragment can tell it apart from opening from the menu.
	 */
	private void openPushMessageFragment(boolean isGotoPushTab, String msg,
			int type) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		bundle.putBoolean("isGoToPushTab", isGotoPushTab);
		bundle.putString("msg", msg);
		bundle.putInt("pushType", type);
		Fragment eventsFragment = new PushFragment();
		eventsFragment.setArguments(bundle);
		switchContent(eventsFragment);
	}

	private void openLivePreview(int localChannelId, String textName,
			int channelNum) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", localChannelId);
		bundle.putInt("channelNum", channelNum);
		bundle.putString("textName", textName);
		bundle.putBoolean("VIP", true);
		Fragment previewFragment = new LivePreviewFragment();
		previewFragment.setArguments(bundle);
		switchContent(previewFragment);
	}

	/**
	 * Records the message in the "pushMessage" preferences, then routes it: storage alarms go to
	 * pushDisk and return early, and all other messages reach checkPushEvent.
	 */
	private void openPush(String msg, int type) {
		try {
			SharedPreferences before = this.getSharedPreferences(
					"pushMessage", Activity.MODE_PRIVATE);

			// The message is split on "::"; index 7 is the key the record is stored under, index 3
			// the event type, index 1 the device id and index 0 the device name.
			String[] pushMsg = msg.split("::");
			String strPushId = pushMsg[7];

			// 最后一个字段替换为1
			String newMsg = msg.substring(0, msg.lastIndexOf("::")) + "::" + 1;
			// newMsg is the message with its last "::" field replaced by 1, so "a::b::0" becomes
			// "a::b::1".
			SharedPreferences.Editor edit = before.edit();
			// When no "first" marker exists yet, the message is stored under key "0" and the
			// markers are set to first 0 and last 1; otherwise it is stored under its own key.
			if (before.getInt("first", -1) == -1) {
				// 第一次插入功能
				edit.putString(String.valueOf(0), newMsg);
				edit.putInt("first", 0);
				edit.putInt("last", 1);
			} else if (before.getString(strPushId, null) == null) {
				edit.putString(strPushId, newMsg);
			} else {
				edit.putString(strPushId, newMsg);
			}

			edit.commit();

			// Only the three storage event types take the disk path; any other type falls through
			// to checkPushEvent.
			String strPushType = pushMsg[3];

			if (strPushType.equals("StorageNotExist")
					|| strPushType.equals("StorageLowSpace")
					|| strPushType.equals("StorageFailure")) {
				int deviceID = Integer.parseInt(pushMsg[1]);
				String strDeviceName = pushMsg[0];
				pushDisk(deviceID, strDeviceName);
				return;
			}

		} catch (Exception e) {
			// A null message, fewer than eight fields, or a non-numeric device id ends up here,
			// and the message is still passed to checkPushEvent.
			e.printStackTrace();
		}

		checkPushEvent(msg, type);
	}

	/**
	 * Decides from the push type whether the push screen should open on its push tab: type 0 needs
	 * mounted external storage with room, type 1 needs mounted storage, and other types always go
	 * to the tab.
	 */
	private void checkPushEvent(String msg, int type) {
		boolean isGotoPushTab = true;
		switch (type) {
		case 0:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (UIUtility.checkSDCard()) {
					isGotoPushTab = true;
				} else {
					isGotoPushTab = false;
					showToast(R.string.common_msg_sdcard_full);
				}

			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}

			break;
		case 1:

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				isGotoPushTab = true;
			} else {
				isGotoPushTab = false;
				showToast(R.string.pb_sdcard_not_exist);
			}

			break;

		case 2:
			isGotoPushTab = true;
			break;
		case 3:
			isGotoPushTab = true;
			break;
		default:

			isGotoPushTab = true;
			break;
		}

		openPushMessageFragment(isGotoPushTab, msg, type);

	}

	/**
	 * Opens a fresh PushFragment that carries only the push-event flag, without the message,
	 * replacing whatever fills the content container.
	 */
	private void pushDisk(int deviceID, String strDeviceName) {
		FragmentTransaction fragmentTransaction;

		if (mCurrentFragment != null && mCurrentFragment instanceof PushFragment) {
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.show(mCurrentFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		PushFragment pushFragment = new PushFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		pushFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.main_content_fragment, pushFragment);
		ft.commitAllowingStateLoss();
		mCurrentFragment = pushFragment;
	}

	/**
	 * Re-shows a PushFragment that is the current fragment, and marks "CCTV" as the owner of the
	 * in-memory position preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FragmentTransaction fragmentTransaction;

		if (mCurrentFragment != null && mCurrentFragment instanceof PushFragment) {
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.show(mCurrentFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}

		// 重置InMemoryHandle页面归属
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(),
				"CCTV");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only the title bar's left button is handled, and it opens the side menu.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			openResideeMenu();
			break;
		}
	}

	/**
	 * Records the fragment before replacing the container's content; commitAllowingStateLoss lets
	 * the switch happen after state is saved without throwing, at the cost of possibly losing it.
	 */
	public void switchContent(Fragment fragment) {
		this.mCurrentFragment = fragment;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.main_content_fragment, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void refresh() {
		((FunctionListFragment) mMenuFrag).refresh();
	}

	/**
	 * Opens the side menu with its content hidden, then shows it again after 200 ms with the
	 * account panel refreshed from the login flag.
	 */
	public void openResideeMenu() {
		mResideMenu.openMenu();

		mLeftMenu.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mLeftMenu.setVisibility(View.VISIBLE);
				SharedPreferences settings = getSharedPreferences("dss_config",Context.MODE_PRIVATE);
				boolean islogin = settings.getBoolean(InstaonTypeActivity.InstaonLogin, false);
				if(islogin){
					isInstatonLogin(true);
				}else{
					isInstatonLogin(false);
				}
				
			}
		}, 200);
		mIsFirstClick = false;
	}
	/**
	 * True shows the stored account name and email, each defaulting to ""; false shows the login
	 * hint instead.
	 */
	private void isInstatonLogin(boolean isLogin){
		if(!isLogin){
			account_info.setVisibility(View.GONE);
			login_hint.setVisibility(View.VISIBLE);
		}else{
			account_info.setVisibility(View.VISIBLE);
			login_hint.setVisibility(View.GONE);
			SharedPreferences settings = getSharedPreferences("dss_config",Context.MODE_PRIVATE);
			userName.setText(settings.getString("instaon_account_name",""));
			email.setText(settings.getString("instaon_email",""));
			
		}
	}

	/**
	 * Returns false before setUpMenu has created the menu.
	 */
	public boolean getResideMenuState() {
		return mResideMenu != null && mResideMenu.isOpened();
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

	/**
	 * Lets fragments register themselves as current without going through switchContent.
	 */
	public void setFlagment(Fragment frag) {
		mCurrentFragment = frag;
	}

	/**
	 * Back closes an open side menu; otherwise the current fragment may handle it, and if it does
	 * not, a confirm dialog offers to exit. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mResideMenu.isOpened()) {
				mResideMenu.closeMenu();
			} else {
				// A fragment that implements OnKeyDownListener gets the key first; if it returns
				// false, it has consumed the key and no exit dialog is shown.
				if (mCurrentFragment != null
						&& mCurrentFragment instanceof OnKeyDownListener) {
					result = ((OnKeyDownListener) mCurrentFragment).onKeyDown(
							keyCode, event);
				}
				if (!result) {
					return true;
				}
				Log.d("fragement", "外部onKeyDown");

				CmobDialog mQuitDialog = new CmobDialog(this,
						new CmobDialog.OnOkClickListener() {

							@Override
							public void OnOkClicked() {
								// Gives the current fragment a chance to release its resources
								// before the process is torn down.
								if (mCurrentFragment != null
										&& mCurrentFragment instanceof OnExitListener) {
									((OnExitListener) mCurrentFragment)
											.onExit();
								}
								exit(true);
							}


							@Override
							public void OnCancelClicked() {

							}
						});

				mQuitDialog.show();
				mQuitDialog.setContent(R.string.common_msg_exit_app);
				mQuitDialog.setTitle(R.string.common_msg_title);
				mQuitDialog.setDialogWithTwoBtn();
				mQuitDialog.setTitleIconVisible(false);
				return true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Logs out all sessions before the network SDK is cleaned up, finishes this activity and the
	 * application's main activity, then ends the process.
	 */
	private void exit(boolean isExit) {
		Log.d("fragement", "外部Activity exit");
		if (isExit) {
			LoginModule.instance().logOutAll();
			instance = null;
			INetSDK.Cleanup();
			this.finish();
			Activity mainActivity = MyApplication.getInstance()
					.getMainActivity();
			if (mainActivity != null) {
				mainActivity.finish();
			}

			// Ends the process outright, so no later lifecycle callbacks can be relied on after
			// this point.
			System.exit(0);
		}
	}

	/**
	 * A result code of 100 is checked before the request code, so any request that returns 100
	 * reopens live preview, but only when no preview instance exists.
	 */
	@Override
	protected void onActivityResult(final int requestcode, int resultcode,
			Intent data) {
		Log.d("fragement", "onActivityResult");

		if (resultcode == 100) {

			Log.d("RealplayerManager", "推送onactivity返回到监视界面");
			if (LivePreviewFragment.instance == null) {
				openLivePreview();
			}
		} else if (requestcode == CHECKVIP) {
			// On success the preview reads its channel from the current intent, which onNewIntent
			// may have replaced.
			if (resultcode == RESULT_OK) {
				int localChannelId = getIntent().getIntExtra("channelId", -1);
				int channelNum = getIntent().getIntExtra("channelNum", 0);
				String deviceName = getIntent().getStringExtra("deviceName");
				String channelName = getIntent().getStringExtra("channelName");
				String textName = deviceName + " - " + channelName;
				openLivePreview(localChannelId, textName, channelNum);

			} else {

				// Any non-OK result from the VIP check closes the activity and ends the process.
				this.finish();
				System.exit(0);
			}
		}

		super.onActivityResult(requestcode, resultcode, data);
	}

	protected void onDestroy() {
		Log.d("fragement", "外部Activity onDestroy");
		super.onDestroy();
		// Clears the static handle only if it still points here, so that a newer instance created
		// earlier is not lost.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("fragement", "onSaveInstanceState");
		Log.d("fragement", "mGroupID" + mGroupID + "mItemPosition"
				+ mItemPosition);
		// Besides the menu position, a "start" flag is stored in the saved state.
		outState.putBoolean("start", true);
		outState.putInt("mGroupID", mGroupID);
		outState.putInt("mItemPosition", mItemPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the dimming overlay; hindPopBg hides it only when it is visible.
	 */
	public void showPopBg() {
		if (null != mPopWindowBg) {
			mPopWindowBg.setVisibility(View.VISIBLE);
		}
	}

	public void hindPopBg() {
		if (null != mPopWindowBg && mPopWindowBg.getVisibility() == View.VISIBLE) {
			mPopWindowBg.setVisibility(View.GONE);
		}
	}

	/**
	 * Fragments implement this to see key presses before the activity acts on them; a false return
	 * means the fragment consumed the key.
	 */
	public interface OnKeyDownListener {
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}

	/**
	 * Fragments implement this to release resources when the user confirms exit.
	 */
	public interface OnExitListener {
		public void onExit();
	}

	/**
	 * Listener registered so that ResideMenu has a callback; opening and closing need no extra
	 * work here.
	 */
	private ResideMenu.OnMenuListener mMenuListener = new ResideMenu.OnMenuListener() {
		public void openMenu() {

		}

		public void closeMenu() {

		}
	};

	/**
	 * Builds the side menu around the given view and attaches it to this activity; it must run
	 * before any click handler calls openMenu or closeMenu.
	 */
	private void setUpMenu(View view) {
		mResideMenu = new ResideMenu(this, view);
		mResideMenu.setUse3D(false);
		mResideMenu.setBackground(R.drawable.homepage_bg);
		mResideMenu.attachToActivity(this);
		mResideMenu.setMenuListener(mMenuListener);
		mResideMenu.setScaleValue(0.9f);
		mResideMenu.setShadowVisible(false);
	}

	/**
	 * Each go method builds a new fragment and shows it through switchContent; mActivity is this
	 * activity once onCreate has run, so the checks pass after setup.
	 */
	private void goPreviewFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new LivePreviewFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	private void goDeviceManagerFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new DeviceManagerFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	/**
	 * Returns true only when the SD-card check passes and playback opens; otherwise it shows the
	 * card-full toast and returns false.
	 */
	private boolean goPlaybackFragment() {
		Fragment fragment;
		boolean result = false;
		if (mActivity != null) {
			if (!UIUtility.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else {
				fragment = new PlayBackTabFragment();
				if (mActivity instanceof CCTVMainActivity) {
					CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
					cctvActivity.switchContent(fragment);
				}
				result = true;
			}
		}

		return result;
	}

	private void goFavoriteFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new FavoriteListFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	private void goLocalFileFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new LocalFileFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	private void goPushConfigFragment() {
		Fragment fragment;

		if (mActivity != null) {
			fragment = new PushFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	private void goPushMessageFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new PushFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	private void goEmapFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new EMapGridtFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	/**
	 * Menu id 8 opens the local settings fragment.
	 */
	private void goMoreFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new LocalSettingFragment();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}
	
	/**
	 * Menu id 9 opens MoreActivity, which is used here as a fragment.
	 */
	private void goHelpFragment() {
		Fragment fragment;
		if (mActivity != null) {
			fragment = new MoreActivity();
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity cctvActivity = (CCTVMainActivity) mActivity;
				cctvActivity.switchContent(fragment);
			}
		}
	}

	/**
	 * Moves the highlight without switching content; the list redraws because the data set is
	 * invalidated.
	 */
	public void setSelectedMenu(int parentId, int position) {
		exAdapter.setSelectItem(parentId, position);
		exAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Adapter over the group titles and their child MenuItems; it keeps one highlighted child,
	 * starting at -1 and -1, which matches nothing.
	 */
	class ExplandListAdapter extends BaseExpandableListAdapter {
		/** GroupView对象 */
		private List<Integer> mGroup;
		/** ChildView对象 */
		private Map<Integer, List<MenuItem>> mChildren;
		/** 选中项目 */
		private int groupSelectItem = -1, childSelectItem = -1;
		
		public ExplandListAdapter(List<Integer> mGroup,
				Map<Integer, List<MenuItem>> mChildren) {
			this.mGroup = mGroup;
			this.mChildren = mChildren;
		}

		/**
		 * Looks the group up by its position key in mChildren, then takes the child by index.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return mChildren.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses recycled rows through a ChildHolder tag, so each row's views are found only once.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(CCTVMainActivity.this)
						.inflate(R.layout.slidingmenu_menu_child_item, null);
				childHolder.background = convertView
						.findViewById(R.id.sliding_menu_back);
				childHolder.title = (TextView) convertView
						.findViewById(R.id.menu_child_name);
				childHolder.image = (ImageView) convertView
						.findViewById(R.id.menu_child_icon);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
	
			MenuItem mMenuItem = (MenuItem)getChild(groupPosition, childPosition);
			childHolder.image.setImageResource(mMenuItem.imageID);
			childHolder.title.setText(mMenuItem.title);

			// The background is set in both branches because a recycled row may still carry the
			// highlight from an earlier position.
			if (groupPosition == groupSelectItem
					&& childPosition == childSelectItem) {
				childHolder.background.setBackgroundResource(R.color.reside_red); // 选中项背景
			} else {
				childHolder.background
						.setBackgroundResource(R.color.transparent); // 其他项背景
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {

			return mChildren.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return mGroup.get(groupPosition);
		}

		public int getGroupCount() {
			return mGroup.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Only stores the positions; the caller must invalidate the data set for the change to
		 * show.
		 */
		public void setSelectItem(int groupSelectItem, int childSelectItem) {
			this.groupSelectItem = groupSelectItem;
			this.childSelectItem = childSelectItem;
		}

		
		class ChildHolder {
			 View background;
			ImageView image;
			TextView title;

		}

		/**
		 * Group 0 gets an empty View so that no header shows; any later group gets a full-width
		 * divider line.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (groupPosition == 0) {
				convertView = new View(mActivity);

			} else {
				convertView = new View(mActivity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				convertView.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}

			return convertView;
		}

		/**
		 * Stable ids hold here because ids are positions and the lists do not change after
		 * initData.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// 子View是否可单击
			return true;
		}
	}

	/**
	 * One side-menu entry: id is the XML function id that switchFragment uses, imageID a resolved
	 * drawable id, and title the resolved text.
	 */
	class MenuItem {
		public int id;
		public int imageID;
		public String title;
		

	}
	
	/**
	 * Parses the raw menu XML with SAX listeners into one map per item, keeping only the ids that
	 * the configured function items list; a null list keeps all items.
	 */
	private List<Map<String, Object>> parseDemosXml() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> currentItem = new HashMap<String, Object>();

		final List<Map<String, Object>> itemsResult = items;

		// A single map collects each item's fields and is never cleared, so a field missing from
		// one item keeps the previous item's value.
		final Map<String, Object> currentItemResult = currentItem;

		final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());

		RootElement root = new RootElement("items");

		Element item = root.getChild("item");
		
		// 只保留functionItems中列出的菜单项
		item.setEndElementListener(new EndElementListener() {
			// Fires after the item's children have been read; the id is compared as text, so id 2
			// matches the entry "2".
			public void end() {
				if (functionItems != null) {
					boolean contains = false;
					for (int i = 0; i < functionItems.length; i++) {
						if (functionItems[i].equals(currentItemResult.get("id").toString())) {
							contains = true;
							break;
						}
					}
					if (!contains)
						return;
				}
				
				// A copy is added because the same map is refilled for the next item; adding the
				// map itself would leave every entry pointing at the last item's values.
				itemsResult.add(new HashMap<String, Object>(currentItemResult));
			}
		});
		item.getChild("image").setEndTextElementListener(
				new EndTextElementListener() {
					// With no default type given, the body must name its resource type as well as
					// its name; an unmatched name yields 0.
					public void end(String body) {
						int resId = CCTVMainActivity.this.getResources()
								.getIdentifier(body, null,
										CCTVMainActivity.this.mActivity
												.getPackageName());

						currentItemResult.put("image", resId);
					}
				});
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {

						int resId = CCTVMainActivity.this.getResources()
								.getIdentifier(body, null,
										CCTVMainActivity.this.mActivity

												.getPackageName());
						// A title name that resolves to 0 makes getString throw, and the parse
						// below rethrows that as a RuntimeException.
						String title = CCTVMainActivity.this.getString(resId);
						currentItemResult.put("title", title);
					}
				});
		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {

					public void end(String body) {

						// A non-numeric id throws here and also stops the whole parse.
						currentItemResult.put("id", Integer.parseInt(body));

					}
				});

		// The stream is closed in the finally block whether or not parsing succeeds.
		InputStream menuStream = this.getResources().openRawResource(R.raw.menu_listitems);
		try {
			Xml.parse(menuStream, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			// Any parse failure aborts onCreate, since the menu cannot be built without the parsed
			// items.
			throw new RuntimeException(e);
		} finally {
			try {
				menuStream.close();
			} catch (IOException ignored) {
			}
		}

		return itemsResult;
	}

	/**
	 * Finds the fragment that fills the container fragId and hands it a Message carrying msgId and
	 * the bundle, calling handleMessage directly on this thread.
	 */
	public void handlerFragmentEvent(int msgId, Bundle bundle, int fragId) {
		System.out.println("CCTVMainAcitivty" + bundle.toString());
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(fragId);
		Message msg = new Message();
		msg.what = msgId;
		msg.setData(bundle);
		// If no fragment fills that container, the message is dropped.
		if (fragment != null) {
			fragment.handleMessage(msg);
		}
	}
}
