/*
 * Builds a side menu from a raw XML resource and uses it to switch between four content fragments
 * in one activity. parseDemosXml keeps only item ids 11–14, initData wraps them as MenuItem
 * children of a single group, and ExplandListAdapter shows them inside a ResideMenu. A child
 * click, a popup-menu click or the launch intent calls gotoFragment, which sets the title bar,
 * builds the fragment in getFragment, replaces the content area and records it as
 * mCurrentFragment. The back key goes to that fragment first when it implements OnKeyDownListener,
 * and otherwise opens an exit dialog whose OK path logs out, cleans up the SDK and ends the
 * process. onCreate must assign mActivity before parsing, and must build the list data before the
 * adapter.
 */
package com.mm.android.direct.door;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.door.devicemanager.DoorDeviceManagerFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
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

@SuppressLint("UseSparseArrays")
public class DoorActivity extends BaseFragmentActivity{
	/**
	 * Set in onCreate and cleared only by exit(true), so it keeps pointing at a finished activity
	 * when the home area is used.
	 */
	public static DoorActivity instance = null;
	private ExpandableListView mExpListView;// 节点列表
	private List<Integer> mGroup;// 父节点
	/**
	 * Keyed by group position, not by the group's string resource id, because getChild and
	 * getChildrenCount look children up by position.
	 */
	private HashMap<Integer, List<MenuItem>> mChildren;// 子节点

	private ExplandListAdapter exAdapter;
	private ResideMenu mResideMenu;
	private Fragment mCurrentFragment;
	private View mLeftMenu;	
	private Activity mActivity;
	private List<Map<String, Object>> mDataList;
    private PopupWindow mPopupWindow; 
    private RelativeLayout mTitle;
    private TextView mCenterTile;
	private ImageView mRightView;
	private ImageView		mTitleImage;
	private ImageView		mTitleLeft;	
	/**
	 * Shared by openLeftMenu, openResideeMenu and the title-left click, so the 200 ms
	 * hide-and-show on opening the menu happens only once per activity, whichever path opens it
	 * first.
	 */
	private boolean mIsFirstClick = true;
	private List<MenuItem> menuItemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    setContentView(R.layout.door_activity);
		
		// Runs before gotoFragment can be called, because gotoFragment and getFragment use mTitle
		// and mRightView, which are looked up here.
		initUI();
		// Must be set before parseDemosXml, whose text listeners call mActivity.getPackageName().
		mActivity = this;
		mDataList = parseDemosXml();
		initData();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLeftMenu = inflater.inflate(R.layout.main, null);
		mExpListView = (ExpandableListView) mLeftMenu.findViewById(R.id.mainmenu_leftmenu);
	    ((LinearLayout) mLeftMenu.findViewById(R.id.account)).setVisibility(View.GONE);
		// The adapter holds the same mGroup and mChildren objects, so initData must have built
		// them already.
		exAdapter = new ExplandListAdapter(mGroup, mChildren);
    	// Highlights the first child to match the preview fragment opened by default below; the
    	// else branch moves the highlight for the message list.
    	exAdapter.setSelectItem(0,0);
		mExpListView.setAdapter(exAdapter);
		setUpMenu(mLeftMenu);

        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// change stays true, so every child click moves the highlight, including clicks on
				// ids outside 11–14 that open no fragment.
				boolean change = true;
				// The id comes from the XML <id> tag, and the switch maps it to a fragment number,
				// e.g. id 13 gives gotoFragment(3), a LocalFileFragment with "type" 1.
				int functionID = ((MenuItem)exAdapter.getChild(groupPosition, childPosition)).id;
				mResideMenu.closeMenu();
				switch (groupPosition) {
					case 0: /*fun_commonly_used*/
						switch(functionID){
						case 11:
							gotoFragment(1, null);
							break;
						case 12:
							gotoFragment(2, null);
							break;
						case 13:
							gotoFragment(3, null);
							break;
						case 14:
							gotoFragment(4, null);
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
		mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping a header cannot collapse a
				// group that the loop below expands.
				return true;
			}
		});
		//展开列表
		for (int i = 0; i < mGroup.size(); i++) {
			mExpListView.expandGroup(i);// 关键步骤3,初始化时，将ExpandableListView以展开的方式呈现
		}
        View homeView = mLeftMenu.findViewById(R.id.home_area);
        homeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this activity finishes; the login session, SDK and process stay alive,
				// unlike exit(true).
				finish();
				System.gc();
			}
		});
		// When the extra is missing the default is true, so the preview (fragment 1) opens. Only
		// an explicit false opens the message list (fragment 4) and moves the highlight to its
		// child, 3 (id 14).
		boolean isVto = getIntent().getBooleanExtra("NoAnswerCall", true); 
		// Passes every extra, including the "NoAnswerCall" flag, as the arguments of the chosen
		// fragment.
		Bundle bundle = getIntent().getExtras();
		if(isVto){
			gotoFragment(1, bundle);
		}else{
			exAdapter.setSelectItem(0,3);
			exAdapter.notifyDataSetInvalidated();
			gotoFragment(4, bundle);
		}
	}


	private void onCheckNeedReSubscribeTip() {
		// The flag is cleared before the dialog is built, so the tip shows once for each time the
		// flag is set.
		if (SharedPreferUtility.getNeedReSubscribe(this)) {
			SharedPreferUtility.setNeedReSubscribe(this, false);
			 AlertDialog dialog= new AlertDialog.Builder(this).setMessage(R.string.re_subcrible_tips)
								 .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
									 public void onClick(DialogInterface dialog, int whichButton) {  
							                dialog.dismiss();
							            }  
								 }).setCancelable(false).show();
			 CommonUtils.setAlertButtonCenter(dialog, 0);
		}
	}
	
	@Override
	protected void onResume() {
		// Records "DOOR" as the current screen before the base class's onResume runs.
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replacing the stored intent means later getIntent calls see the new extras; this path
    	// always opens the preview and does not move the list highlight.
    	setIntent(intent);   
    	gotoFragment(1, getIntent().getExtras());
	}

    
	/**
	 * Back handling: with the menu open, back only closes it. Otherwise the fragment's onKeyDown
	 * decides, and a false return consumes the key. A true return, or a fragment that doesn't
	 * implement the interface, falls through to the exit dialog. If the fragment doesn't implement
	 * the interface, the dialog appears even while the menu is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mCurrentFragment != null) {
				if (mCurrentFragment instanceof OnKeyDownListener) {
					if (mResideMenu.isOpened()) {
						mResideMenu.closeMenu();
						ret = true;
					} else {
						boolean dealed = ((OnKeyDownListener)mCurrentFragment).onKeyDown(keyCode, event);
				        if (!dealed) {
				        	ret = true;
				        }
					}
				}
			}
			if (!ret) {
				CmobDialog dialog = new CmobDialog(this, new CmobDialog.OnOkClickListener() {
					@Override
					public void OnOkClicked() {
						// Gives the current fragment a chance to release its own resources before
						// exit(true) ends the process.
						if (mCurrentFragment != null) {
							if (mCurrentFragment instanceof CCTVMainActivity.OnExitListener) {
								((CCTVMainActivity.OnExitListener)mCurrentFragment).onExit();
							}
						}
						DoorActivity.this.exit(true);
					}
					
					@Override
					public void OnCancelClicked() {
					}
				});
				dialog.show();
				dialog.setContent(R.string.common_msg_exit_app);
				dialog.setTitle(R.string.common_msg_title);
				dialog.setDialogWithTwoBtn();
				dialog.setTitleIconVisible(false);
				ret = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * The return value is read the opposite way to Android's usual convention: false means the
	 * fragment handled back, and true lets the activity show its exit dialog.
	 */
	public interface OnKeyDownListener {
		public boolean onKeyDown(final int keyCode, final KeyEvent event);
	}
	
	/**
	 * Converts the parsed maps into MenuItem objects and puts every one under the single group,
	 * whose entry in mGroup is a string resource id rather than text. The unboxing casts throw if
	 * an item has no id or image.
	 */
	private void initData() {
		menuItemList = new ArrayList<MenuItem>();
		for (int i = 0; i < mDataList.size(); i++) {
			MenuItem menuItem = new MenuItem();
			menuItem.id = (Integer) mDataList.get(i).get("id");
			menuItem.imageID = (Integer) mDataList.get(i).get("image");
			menuItem.title = (String) mDataList.get(i).get("title").toString();
			menuItemList.add(menuItem);
		}
		mGroup = new ArrayList<Integer>();
		mGroup.add(R.string.fun_commonly_used);
		mChildren = new HashMap<Integer, List<MenuItem>>();// 存放节点的HashMap
		
		for (int i = 0; i < mGroup.size(); i++) {
			List<MenuItem> childList = new ArrayList<MenuItem>();
			for (int j = 0; j < menuItemList.size(); j++) {
				childList.add(menuItemList.get(j));				
			}			
			
			mChildren.put(i, childList);// 初始化有子节点的一级数据项目
		}
	}	
	
	private void setUpMenu(View view) {

		// The menu is attached to the activity and scaled to 0.9; ResideMenu itself manages
		// opening and closing.
		mResideMenu = new ResideMenu(this, view);
		mResideMenu.setUse3D(false);
		mResideMenu.setBackground(R.drawable.homepage_bg);
		mResideMenu.attachToActivity(this);
		mResideMenu.setMenuListener(mMenuListener);
		mResideMenu.setScaleValue(0.9f);
		mResideMenu.setShadowVisible(false);
	}

	private ResideMenu.OnMenuListener mMenuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {	
		}

		@Override
		public void closeMenu() {			
		}
	};


	/**
	 * Returns false before setUpMenu has run.
	 */
	public boolean getResideMenuState() {
		return (mResideMenu != null && mResideMenu.isOpened() ? true : false);
	}
	public void setResideMenuState(boolean isopen) {
		if (mResideMenu != null) {
			if (isopen) {
				mResideMenu.openMenu();
			} else {
				mResideMenu.closeMenu();
			}
		}
	}

	/**
	 * Logs out of every session before INetSDK.Cleanup, then finishes this and the main activity.
	 * System.exit(0) ends the process, so nothing after the call runs. With false, nothing
	 * happens.
	 */
	private void exit(boolean exitapp) {			
		if (exitapp) {
			LoginModule.instance().logOutAll();
			instance = null;
			INetSDK.Cleanup();
			finish();
			Activity acMain = MyApplication.getInstance().getMainActivity();
			if (null != acMain) {
				acMain.finish();
			}
			System.exit(0);
		}
	}

	public void setCurFragment(Fragment cur) {
		mCurrentFragment = cur;
	}
	
	/**
	 * Maps fragment numbers 1–4 to new instances and returns null for any other number. Only
	 * number 1 changes mRightView, hiding it; the other numbers leave it as it was.
	 */
	private BaseFragment getFragment(int id) {
		BaseFragment fragment = null;
		if (id == 1) {
			fragment = new DoorPreviewFragment();
			mRightView.setVisibility(View.INVISIBLE);
		} else if(id == 2){
			fragment = new DoorDeviceManagerFragment();
		} else if (id == 3) {
			fragment = new LocalFileFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			// gotoFragment replaces these arguments when it is given a non-null bundle, so
			// gotoFragment(3, extras) opens a LocalFileFragment without "type".
			fragment.setArguments(bundle);
		} else if( id ==4){
			fragment = new DoorMessageFragment();
		}
		return fragment;
	}
	
	/**
	 * On the first open, the menu view is hidden and re-shown 200 ms later on the main thread.
	 */
	public void openLeftMenu() {
		mResideMenu.openMenu();
		if (mIsFirstClick) {
			mLeftMenu.setVisibility(View.GONE);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					mLeftMenu.setVisibility(View.VISIBLE);
				}
			}, 200);
			mIsFirstClick = false;
		}
	}
	
	public void gotoFragment(int id, Bundle bundle) {
		// The title bar is hidden for device management (2) and local files (3) and shown for the
		// others.
		if (id == 2 || id == 3) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
		}
		Fragment fragment = getFragment(id);
		if (fragment != null) {
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			// Replaces the content before recording mCurrentFragment, so onKeyDown routes back
			// presses to the newly shown fragment.
			switchFragment(fragment, R.id.content);
			setTitleText(id);
			setCurFragment(fragment);
		}
	}
	
	/**
	 * Only numbers 1–3 set text, so opening the message list (4) keeps whatever the title already
	 * showed, e.g. the layout's default text on the NoAnswerCall=false launch.
	 */
	public void setTitleText(int id) {		
		if (mTitleLeft != null) {
			mTitleLeft.setVisibility(View.VISIBLE);
		}
		switch (id) {
		case 1:
			mCenterTile.setText(getResources().getString(R.string.fun_preview));
			break;
		case 2:
			mCenterTile.setText(getResources().getString(R.string.fun_dev_manage));
			break;
		case 3:
			mCenterTile.setText(getResources().getString(R.string.fun_event_list));
			break;
		}
	}

	/**
	 * Time of the last popup dismissal, used to debounce onClickChooseMenu.
	 */
	long popTime = 0;
	public void onClickChooseMenu() {
        long time = System.currentTimeMillis();
        // A title tap first dismisses the open popup as an outside touch and then arrives here;
        // ignoring taps within 100 ms of dismissal stops that tap from reopening it.
        if(time-popTime<100){
        	return;
        }
    	final RelativeLayout title = (RelativeLayout) findViewById(android.support.v4.R.id.title);
    	mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_up_h);
    	mPopupWindow.showAsDropDown(title, 0, 0);
	}

	public void initChoosePopMenu(){
	    View showMenu = View.inflate(this, R.layout.door_choosemenu, null);
	    mPopupWindow = new PopupWindow(showMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // On older Android versions a PopupWindow needs a background drawable before outside
	    // touches dismiss it, so the empty BitmapDrawable makes setOutsideTouchable take effect.
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    mPopupWindow.setOutsideTouchable(true);
	    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Resets the arrow and stamps popTime on every dismissal, whether it comes from an
				// item click, an outside touch or a rotation.
				mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
				popTime = System.currentTimeMillis();
			}
		});

	    // The three popup items open fragments 1, 2 and 3. Each dismisses the popup before
	    // switching.
	    ImageView bar_preview = (ImageView)showMenu.findViewById(R.id.bar_preview);
	    bar_preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(1, null);
			}
		});
	    
	    ImageView bar_record = (ImageView)showMenu.findViewById(R.id.bar_record);
	    bar_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(2, null);
			}
		});
	    
	    ImageView bar_msgList = (ImageView)showMenu.findViewById(R.id.bar_msg);
	    bar_msgList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(3, null);
			}
		});
	}
	
	public void switchFragment(Fragment target, int resId){
		if(target != null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Nothing is added to the back stack, so the back key never returns to an earlier
			// fragment; onKeyDown decides instead.
			ft.replace(resId, target);
			ft.commit();
		}
	}	

	public void openResideeMenu(){
		mResideMenu.openMenu();
		if (mIsFirstClick) {
			mLeftMenu.setVisibility(View.GONE);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					mLeftMenu.setVisibility(View.VISIBLE);
				}
			}, 200);
			mIsFirstClick = false;
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// The popup is dismissed only on a switch to landscape; in portrait it stays as it is.
			mPopupWindow.dismiss();
		}
		
	}
	
	public void initUI() {
		// Builds the popup first. Its dismiss listener uses mTitleImage, which is assigned a few
		// lines below, before any dismissal can happen.
		initChoosePopMenu();

		mTitle = (RelativeLayout) findViewById(android.support.v4.R.id.title);
		mCenterTile = (TextView) findViewById(R.id.title_center);		
		mTitleImage = (ImageView) findViewById(R.id.title_center_image);
		// The centre arrow starts hidden, and its click listener and the title text's click
		// listener do nothing.
		mTitleImage.setVisibility(View.GONE);
		mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResideMenu.openMenu();
				if (mIsFirstClick) {
					mLeftMenu.setVisibility(View.GONE);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							mLeftMenu.setVisibility(View.VISIBLE);
						}
					}, 200);
					mIsFirstClick = false;
				}
			}
		});
		mRightView = (ImageView) findViewById(R.id.title_right_image);
		mTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		mCenterTile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * The first argument is the group position and the second the child position, matching
	 * setSelectItem.
	 */
	public void setSelectedMenu(int oldGroup, int newChild){
		exAdapter.setSelectItem(oldGroup, newChild);
    	exAdapter.notifyDataSetInvalidated();
	}
	
	class MenuItem {
		public int id;
		public int imageID;
		public String title;
	}
	
	/**
	 * Tracks one selected child by its (group, child) position pair; -1 in both means nothing is
	 * highlighted. Callers must call notifyDataSetInvalidated after setSelectItem so the rows
	 * redraw.
	 */
	class ExplandListAdapter extends BaseExpandableListAdapter {

		class ChildHolder {

			ImageView image;
			TextView title;
		}

		private List<Integer> mGroup;
		private Map<Integer, List<MenuItem>> mChildren;

		private int groupSelectItem = -1;
		private int childSelectItem = -1;
		public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children) {
			
			this.mGroup = group;
			this.mChildren = children;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return mChildren.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which are stable because the lists are never changed after
			// initData.
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;

			// View-holder recycling: a new row is inflated and tagged only when no view is offered
			// for reuse.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(DoorActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
				childHolder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
				childHolder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
				convertView.setTag(childHolder);
			} else {

				childHolder = (ChildHolder) convertView.getTag();
			}
			MenuItem menuItem = (MenuItem) getChild(groupPosition, childPosition);
			childHolder.image.setImageResource(menuItem.imageID);
			childHolder.title.setText(menuItem.title);
			if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
				convertView.setBackgroundResource(R.color.reside_red);
			} else {
				convertView.setBackgroundResource(com.zxing.captureview.R.color.transparent);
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

		// 关键步骤4,设置指定组位置的视图,这里一定要调用expandGroup(int)函数有效
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group headers are blank Views; group 0 has no divider, and later groups would get a
			// full-width divider line.
			View contentView;
			if (groupPosition == 0) {
				contentView = new View(mActivity);
			} else {
				contentView = new View(mActivity);
				contentView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				contentView.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}
			return contentView;
		}

		// 关键步骤5,设定Group的ID是否与其对应的孩子的ID是否保持一致
		public boolean hasStableIds() {
			return true;
		}

		// 关键步骤6,设定组位置与子位置是否可以选择
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void setSelectItem(int groupPosition, int childPosition) {
			groupSelectItem = groupPosition;
			childSelectItem = childPosition;
		}
	}

	/**
	 * Parses R.raw.menu_listitems with android.sax. A single currentItem map is filled by the id,
	 * image and title text listeners and copied into items when each </item> ends. Because the map
	 * is reused, an item missing a tag keeps the previous item's value, and an item with no id
	 * throws at toString.
	 */
	private List<Map<String, Object>> parseDemosXml() {

		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		final Map<String, Object> currentItem = new HashMap<String, Object>();
		final String[] functionItems = { "11", "12", "13", "14" };

		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				if (null != functionItems) {
					boolean isExistItem = false;
					for (int i = 0; i < functionItems.length; ++i) {
						// Only ids 11–14 are kept; an item with id 15 returns here and is left out
						// of the list.
						if (functionItems[i].equals(currentItem.get("id").toString())) {
							isExistItem = true;
							break;
						}
					}
					if (!isExistItem) {
						return;
					}
				}
				items.add(new HashMap<String, Object>(currentItem));
			}
		});
		item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// With a null type, the text must be a qualified name such as "drawable/name". An
				// unknown name yields 0, which is stored as is here but makes getString throw in
				// the title listener.
				int resId = getResources().getIdentifier(body, null, mActivity.getPackageName());
				currentItem.put("image", resId);
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int resId = getResources().getIdentifier(body, null, mActivity.getPackageName());
				String title = getString(resId);
				currentItem.put("title", title);
			}
		});

		item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Non-numeric text throws NumberFormatException, which the parse call below wraps
				// in a RuntimeException.
				currentItem.put("id", Integer.parseInt(body));
			}
		});

		InputStream menuStream = getResources().openRawResource(R.raw.menu_listitems);
		try {
			Xml.parse(menuStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any parse failure aborts onCreate, because the menu cannot be built without the
			// list.
			throw new RuntimeException(e);
		} finally {
			try {
				// The stream is closed after both success and failure, and a failure while closing
				// is ignored.
				menuStream.close();
			} catch (IOException ignored) {
			}
		}

		return items;
	}
}
