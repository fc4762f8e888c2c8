/*
 * Shows a two-level expandable list of remote configuration entries for one device and opens the
 * matching configuration screen when a leaf is tapped. onCreate resolves the device, parses the
 * entry tree from the raw XML resource into mAllList and the group rows into mParentList, then
 * starts an asynchronous capability query. Its result prunes unsupported entries and computes the
 * last child of each group, which the adapter uses to pick row backgrounds. A tapped leaf shows a
 * progress dialog and asks one of the config managers for data. The matching callback hides the
 * dialog and starts the target activity with that data as extras.
 */
package com.mm.android.direct.remoteconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.CommonUtils;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every result listener so that this one activity receives the replies to all the
 * config requests it starts from the list.
 */
public class TeleConfigListActivity extends BaseListActivity implements EncodeManager.EncodeCallback,
		AlarmMotionModule.AlarmMotionCallBack, GetMotionDetectTask.OnGetMotionDetectResultListener,
		GetBlindDetectTask.OnGetBlindDetectResultListener,
		GetRecordPlanTask.OnGetRecordPlanResultListener,ConfigManager.ConfigCallback,QueryAlarmCapsTask.OnQueryAlarmCapsResultListener{
	
	/**
	 * Indent in pixels per tree level, applied as left padding of the expand icon.
	 */
	private static final int EXPANDWIDTH = 35;
	public static final String ACTION_INTENT_DISCONNECT = "disconnect";
	/**
	 * Rows currently shown by the adapter: groups always, children only while their group is
	 * expanded.
	 */
	private List<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every parsed entry, groups and children, in XML order; expanding a group copies its children
	 * from here into mParentList.
	 */
	private List<ListElement> mAllList = new ArrayList<ListElement>();
	/**
	 * For each group, the child with the highest num, stored in group order so that index (group
	 * id - 1) gives that group's last child.
	 */
	private List<ListElement> lastElement;
	private TreeViewAdapter mAdapter = null;
	/**
	 * These ids must equal the id values in the XML resource; onListItemClick switches on them for
	 * leaf rows.
	 */
	private static final int STREAM = 31;
	private static final int TIME_SECTION = 41;
	private static final int MOTION_DETECT = 11;
	private static final int BLIND_DETECT = 12;
	private static final int PIR_ALARM = 21;//PIR
	private static final int FLASHLIGHT = 22;
	private static final int ALARM = 23;
	private static final int PASSWORD = 51;//修改密码
	private Device mDevice;
	private int mDeviceId;
	private ListElement mCurrentElement;
	
	/**
	 * Capability flags set by OnQueryAlarmCapsResult; mHasFlash is also passed on to the alarm and
	 * motion screens.
	 */
	private boolean mHasAlarm = true;
	private boolean mHasFlash = true;
	private boolean mHasPir = false;
	/**
	 * References to the PIR, flashlight and id-2 entries kept so they can be removed from the
	 * lists when the device lacks them.
	 */
	private ListElement mPirAlarm = null;
	private ListElement mFlashAlarm = null;
	private ListElement mAlarm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwritten by initData, which reads the "id" extra; checkCaps runs after it, so the
		// device lookup uses that later value.
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		setContentView(R.layout.listtree);
		// The adapter must exist before checkCaps, because parsing fills mParentList, which the
		// adapter reads.
		getViewElement();
		initData();
		checkCaps();
	}
		
	@Override
	protected void onResume() {
		// Encode, alarm and generic config results come through singleton callback slots. They are
		// set here and cleared in onPause, so they point at this activity only while it is
		// resumed. Motion, blind and record requests instead pass this activity with each call.
		EncodeManager.instance().setCallback(this);
		AlarmMotionModule.instance().setCallback(this);
		ConfigManager.instance().setCallback(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		EncodeManager.instance().setCallback(null);
		AlarmMotionModule.instance().setCallback(null);
		ConfigManager.instance().setCallback(null);
		super.onPause();
	}
	
	private void checkCaps(){
		// Not cancellable; OnQueryAlarmCapsResult hides it, or the error dialog it shows does.
		showProgressDialog(R.string.common_msg_connecting,false);
		// Ids of 1000000 and above refer to rows in the local database, offset by 1000000; e.g.
		// 1000005 loads entity 5. Smaller ids come from the in-memory DeviceManager.
		if(mDeviceId >= 1000000){
			DeviceDao dao = DeviceDao.getInstance(this, "default");
			DeviceEntity entity = dao.getDeviceById(mDeviceId - 1000000);
			if(entity != null){
				mDevice = entity.toDevice();
			}
		}else{
			mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
			
		}
		// The tree is built and capabilities are queried only when a device was found.
		if(mDevice != null){
			// Cleared before reparsing so that entries do not repeat in mAllList.
			mAllList.clear();
			mAllList.addAll(parseDemosXml());
			mPirAlarm = null;
			mFlashAlarm = null;
			mAlarm = null;
			for(ListElement le :mAllList){
				if(PIR_ALARM == le.getId()){
					mPirAlarm = le;
				}
				
				if(FLASHLIGHT == le.getId()){
					mFlashAlarm = le;
				}
				
				if(PIR_ALARM == le.getId()){
					mPirAlarm = le;
				}
				// The entry with id 2 is kept as mAlarm and removed from both lists when the
				// device reports no alarm inputs.
				if(2 == le.getId()){
					mAlarm = le;
				}
			}
			
			//hasFlash,hasAlarm
			QueryAlarmCapsTask task = new QueryAlarmCapsTask(mDevice,this);
			task.execute();
		}
	}
	
	private void clear() {
		hindProgressDialog();
	}
	
	private void exit(){
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// Back is consumed here so that it closes through exit() and plays the reverse slide
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		this.clear();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions index mParentList, the visible rows, not mAllList.
		this.mCurrentElement = (ListElement) this.mParentList.get(position);
		// Leaf rows start a request. Each case except PASSWORD leaves a progress dialog up until
		// its result callback hides it.
		if(mCurrentElement.isMhasChild() == false){
			int itemId = mCurrentElement.getId();
			switch (itemId){
				case ALARM: {
					showProgressDialog(R.string.common_msg_wait,false);
					// Channel 0 is requested in every case below.
					AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, 0);
				}
				break;
				
				case FLASHLIGHT: {
					showProgressDialog(R.string.common_msg_wait,false);
					// Answered in onGetNewDevConfigResult, which opens the flashlight screen only
					// when the data is a CFG_FLASH_LIGHT.
					ConfigManager.instance().getNewDevConfigAsync(mDevice, 0, "FlashLight", new CFG_FLASH_LIGHT());
				}
				break;
				
				case MOTION_DETECT:{
					showProgressDialog(R.string.common_msg_wait,false);
					MotionDetectManager.instance().getMotionDetectConfig(mDevice, 0, this);
				}
				break;
				
				case BLIND_DETECT: {
					showProgressDialog(R.string.common_msg_wait,false);
					BlindDetectManager.instance().getBlindDetectConfig(mDevice, 0, this);
				}
				break;
	
				case STREAM: {
					showProgressDialog(R.string.common_msg_wait,false);
					// Uses the Ex variant, so the answer arrives in onGetEncodeConfigEX with the
					// channel names.
					EncodeManager.instance().getEncodeConfigEx(mDevice, 0);
				}
				break;
   
				case TIME_SECTION: {
					showProgressDialog(R.string.common_msg_wait,false);
					RecordPlanManager.instance().getRecordPlanConfig(mDevice, 0, this);
				}
				break;
				
				// Needs no device data, so the password screen opens at once without a request.
				case PASSWORD:{
					Intent intent = new Intent();
					intent.putExtra("deviceId", this.mDeviceId);
					intent.setClass(this, ModifyPasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
				}
				break;

				default:
					break;
			}
		}else{
			// Collapsing removes the rows that follow with a deeper level, stopping at the first
			// row at the group's own level or the end of the list.
			if (this.mCurrentElement.isExpanded()) {
				this.mCurrentElement.setExpanded(false);
				List<ListElement> temp = new ArrayList<ListElement>();
				for (int i = position + 1;(i < this.mParentList.size()) && this.mCurrentElement.getLevel() < this.mParentList.get(i).getLevel(); ++i) {
					temp.add(this.mParentList.get(i));
				}
				
				this.mParentList.removeAll(temp);
				this.mAdapter.notifyDataSetChanged();
			}else {
				this.mCurrentElement.setExpanded(true);
				
				if(this.mCurrentElement.isMhasParent() == false){
					// Walks mAllList backwards and inserts each matching child at position + 1.
					// Later children are inserted first and end up below, so XML order is kept.
					// Indices are checked down to 1.
					for(int i=this.mAllList.size()-1;i>0;--i){
						if(this.mCurrentElement.getId() == this.mAllList.get(i).getParent()){
							this.mAllList.get(i).setExpanded(false);
							this.mParentList.add(position + 1, this.mAllList.get(i));
						}
					}
				}
				
				this.mAdapter.notifyDataSetChanged();
			}
		} 
	}
	
	private void initData() {
		// Replaces the value onCreate read from "deviceId".
		this.mDeviceId = getIntent().getIntExtra("id", -1);
	}
	
	private void getViewElement() {
		ImageView title_left = findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});	

		TextView title_center = findViewById(R.id.title_center);
		title_center.setText(R.string.fun_remote_config);
		
		mAdapter = new TreeViewAdapter(this);
		setListAdapter(mAdapter);
	}

	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mIconCollapse = R.drawable.cameralist_rightopen_select;
		private int mIconExpand = R.drawable.cameralist_downopen_select;

		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Row count follows mParentList, so notifyDataSetChanged must follow any change to it.
		 */
		public int getCount() {
			return (mParentList == null) ? 0 : mParentList.size();
		}

		/**
		 * Returns the position rather than the element; callers read mParentList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.Expandicon = (ImageView) convertView.findViewById(R.id.changel_id);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.changel_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.changel_item_dname);
				holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname);
				holder.channelIcon = (ImageView) convertView.findViewById(R.id.change_item_icon);
				//手风琴效果隐藏的
				holder.devider = convertView.findViewById(R.id.devider);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every visible property is reset on each call because recycled views keep settings
			// from the row they showed before.
			convertView.setVisibility(View.VISIBLE);
			
			int level = mParentList.get(position).getLevel();
			// Indent is level × 35 px. Leaf rows reset it below to (level - 1) × 35, so a level-1
			// child gets 0.
			holder.Expandicon.setPadding(EXPANDWIDTH * level, holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
			
			ListElement currentElement = mParentList.get(position);
			holder.channelIcon.setVisibility(View.GONE);
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.deviceIcon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);
			// Group rows: bold 18sp title and an expand or collapse arrow. While expanded, the
			// divider is hidden and a top-rounded background joins the group to its children.
			if(currentElement.isMhasParent() == false){
				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(currentElement.getName());
				holder.channelName.setTextSize(18);
				holder.channelName.setTypeface(null, Typeface.BOLD);
				holder.deviceName.setVisibility(View.GONE);
				holder.Expandicon.setVisibility(View.VISIBLE);
				holder.Expandicon.setImageResource(currentElement.isExpanded() ? mIconExpand :mIconCollapse);
				if(mParentList.get(position).isExpanded()){
					holder.devider.setVisibility(View.GONE);
					holder.item.setBackgroundResource(R.drawable.common_gray_top_selector);
				}else{
					holder.devider.setVisibility(View.VISIBLE);
					holder.item.setBackgroundResource(R.drawable.common_gray_rectangle_selector);
				}
			}else if(currentElement.isMhasChild() == false){
				holder.Expandicon.setPadding(EXPANDWIDTH * (level-1), holder.Expandicon.getPaddingTop(), 0, holder.Expandicon.getPaddingBottom());
				holder.Expandicon.setVisibility(View.INVISIBLE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceIcon.setImageResource(R.drawable.dss_channel);
				holder.deviceName.setVisibility(View.VISIBLE);
				holder.deviceName.setText(currentElement.getName());
				holder.channelName.setVisibility(View.GONE);
			
				// Uses the parent id minus one as an index into lastElement; e.g. a child of group
				// 3 is checked against lastElement[2]. The last child of a group gets the bottom
				// background and a divider, the others get the centre background. lastElement is
				// filled by OnQueryAlarmCapsResult.
				if(lastElement.get(currentElement.getParent() - 1).getId() == currentElement.getId()){
					holder.devider.setVisibility(View.VISIBLE);
					holder.item.setBackgroundResource(R.drawable.common_gray_bottom_selector);
				}else{
					holder.devider.setVisibility(View.GONE);
					holder.item.setBackgroundResource(R.drawable.common_gray_center_selector);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			RelativeLayout item;
			ImageView Expandicon;
			ImageView deviceIcon;
			TextView deviceName;
			TextView channelName;
			ImageView channelIcon;
			//手风琴效果隐藏的
			View devider;
		}
	}

	/**
	 * Besides returning all entries, this also appends each group entry to mParentList as a side
	 * effect.
	 */
	private List<ListElement> parseDemosXml() {
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement root = new RootElement("items");
		
		Element compoents = root.getChild("item");
		// A single mutable item is filled by the child-element listeners. It is reused across
		// items, so a field missing from one item keeps the previous item's value.
		final ListElement currentItem = new ListElement(0, 0, "", true, true, 0, "", 0, false, 0, 0, 0);
		compoents.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// A copy is taken at each end tag so that later items do not overwrite ones
				// already stored.
				ListElement item = new ListElement(currentItem.getId(), currentItem.getNum(), currentItem.getName(),
						currentItem.isMhasParent(), currentItem.isMhasChild(), currentItem.getParent(),
						currentItem.getParentName(), currentItem.getLevel(), currentItem.isExpanded(),
						currentItem.getIsOnline(), currentItem.getIsFavorite(), currentItem.getGroupId());
				
				// After the parent listener runs, hasChild is true only for top-level entries, so
				// only groups are shown at first.
				if(item.isMhasChild()){
					mParentList.add(item);
				}
				
				items.add(item);
			}
		});
		
		Element id = compoents.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentItem.setId(Integer.parseInt(body));
			}
		});
		
		Element num = compoents.getChild("num");
		num.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentItem.setNum(Integer.parseInt(body));
			}
		});
		
		Element parent = compoents.getChild("parent");
		parent.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// A parent of -1 marks a group at level 0. Any other value marks a child at level
				// 1 whose parent field holds its group's id.
				if(Integer.parseInt(body) == -1){
					currentItem.setMhasParent(false);
					currentItem.setMhasChild(true);
					currentItem.setLevel(0);
				}else{
					currentItem.setMhasParent(true);
					currentItem.setMhasChild(false);
					currentItem.setLevel(1);
				}
				
				currentItem.setParent(Integer.parseInt(body));
			}
		});
				
		Element title = compoents.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The body is a resource name resolved in the app package with no default type, so
				// it has to carry its type, e.g. "string/…". An unknown name gives id 0, and
				// getString then throws.
				int resId = getResources().getIdentifier(body, null, getPackageName());
				currentItem.setName(getString(resId));
			}
		});
		
		InputStream in = null;
		try {
			in = this.getResources().openRawResource(R.raw.tele_config);
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// A parse or number error propagates as an unchecked exception out of checkCaps.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return items;
	}
	
	private void showMyDialog(final String msg,
			final boolean exit) {
		// Posted to the UI thread because result callbacks may arrive on other threads; skipped
		// once the activity is finishing.
		runOnUiThread(new Runnable() {
			public void run() {
				if(!isFinishing()){
					try {
						hindProgressDialog();
						CommonUtils.setAlertButtonCenter(new AlertDialog.Builder(
								TeleConfigListActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// When exit is true, confirming closes this screen;
												// OnQueryAlarmCapsResult uses this on failure.
												if (exit) {
													exit();
												}
											}
										}).show(),0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities caps, VideoStandar currentStandar) {
		if(TeleConfigListActivity.this.isFinishing()){
			hindProgressDialog();
			return;
		}
		if (result != 0) {
			// -2147483623 is the code these callbacks treat as a permission failure. Here both
			// branches fall through, and ChannelConfigActivity opens regardless of result.
			if (result == -2147483623) {

				String msgCommonResultXXXXX = getString(R.string.common_msg_no_permission)
						+ "," + ErrorHelper.getError(20003,
								 TeleConfigListActivity.this);
				showToast(msgCommonResultXXXXX);

			} else {
				this.hindProgressDialog();
				showToast(ErrorHelper.getError(20003,
						TeleConfigListActivity.this));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.mDeviceId);
		intent.setClass(this, ChannelConfigActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		hindProgressDialog();

	}
	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities caps, VideoStandar currentStandar,ArrayList<String> chans)
	{
		this.hindProgressDialog();
		if(TeleConfigListActivity.this.isFinishing()){
			return;
		}
		
		// A permission failure shows a toast and stops. Any other non-zero result shows a toast
		// but still opens the channel screen with the names received.
		if (result == -2147483623) {
			String msgCommonResultXXXXX = this.getString(R.string.common_msg_no_permission)
					+ "," + ErrorHelper.getError(20003,
							TeleConfigListActivity.this);
			showToast(msgCommonResultXXXXX);
			return;
		}
		
		if (result != 0) {
			showToast(ErrorHelper.getError(20003,
					TeleConfigListActivity.this));
		}
		
			
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.mDeviceId);
		intent.putStringArrayListExtra("channelNames", chans);
		intent.setClass(this, ChannelConfigActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	@Override
	public void onSetEncodeConfig(int result) {
		
	}
	@Override
	public void onSetEncodeConfigEX(int result) {}
	@Override
	public void onGetAlarmInfoConfig(int result, LoginHandle handle,
			Integer alarmInCount, Integer alarmOutCount,
			CFG_ALARMIN_INFO alarmInfo) {
		if(TeleConfigListActivity.this.isFinishing()){
			hindProgressDialog();
			return;
		}
		
		hindProgressDialog();
		// Unlike the other callbacks, any failure stops here without opening the screen.
		if (result != 0) {
			if (result == -2147483623) {

				showToast(ErrorHelper.getError(result,  TeleConfigListActivity.this));

			} else {
				showToast(ErrorHelper.getError(20003,
						TeleConfigListActivity.this));
			}
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("deviceId", this.mDeviceId);
		intent.putExtra("dvrType", handle.dvrType);
		// Unboxed, so both counts must be non-null whenever result is 0.
		intent.putExtra("alarmInCount", alarmInCount.intValue());
		intent.putExtra("alarmOutCount", alarmOutCount.intValue());
		intent.putExtra("alarmMotionInfo", alarmInfo);
		intent.putExtra("flashLightInfo", mHasFlash);
		intent.setClass(this, AlarmMotionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	@Override
	public void onSetAlarmInfoConfig(int result) {
	}
	
	@Override
	public void OnGetMotionDetectResult(int result, LoginHandle dev,
			int alarmOutCount, CFG_MOTION_INFO data) {
		hindProgressDialog();
		if(TeleConfigListActivity.this.isFinishing()){
			return;
		}
		if (result == -2147483623) {

			String msgCommonResultXXXXX = getString(R.string.common_msg_no_permission)
					+ "," + ErrorHelper.getError(20003,
							TeleConfigListActivity.this);
			showToast(msgCommonResultXXXXX);

		} else {
			// On other failures, null is passed as the config, and the motion screen still opens.
			if (result != 0) {
				data = null;
				showToast(ErrorHelper.getError(20003,
						 TeleConfigListActivity.this));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("dvrType", dev.dvrType);
			intent.putExtra("flashLightInfo", mHasFlash);
			intent.putExtra("motionDetect", data);
			intent.putExtra("alarmout_channel", alarmOutCount);
			intent.setClass(this, MotionDetectConfigActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}
	}
	@Override
	public void OnGetBlindDetectResult(int result, LoginHandle dev,
			int alarmOutCount, CFG_SHELTER_INFO data) {
		hindProgressDialog();
		if(TeleConfigListActivity.this.isFinishing()){
			return;
		}
		
		if (result == -2147483623) {

			String msgCommonResultXXXXX = getString(R.string.common_msg_no_permission);
			showToast(msgCommonResultXXXXX);

		} else {
			// Same flow as motion detection, but the permission toast has no error suffix.
			if (result != 0) {
				data = null;
				showToast(ErrorHelper.getError(20003,
						 TeleConfigListActivity.this));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", this.mDeviceId);
			intent.putExtra("dvrType", dev.dvrType);
			intent.putExtra("motionDetect", data);
			intent.putExtra("alarmout_channel", alarmOutCount);
			intent.setClass(this, BlindDetectConfigActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}
	}
	@Override
	public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO data) {
		hindProgressDialog();	
		if(TeleConfigListActivity.this.isFinishing()){
			return;
		}
		if (result == -2147483623) {

			String msgCommonResultXXXXX = getString(R.string.common_msg_no_permission)
					+ "," + ErrorHelper.getError(20003, TeleConfigListActivity.this);
			
			showToast(msgCommonResultXXXXX);

		} else {
			if (result != 0) {
				
				data = null;
				showToast(ErrorHelper.getError(20003,
						 TeleConfigListActivity.this));
			}
			Intent intent = new Intent();
			intent.putExtra("deviceId", this.mDeviceId);
			intent.putExtra("deviceId", this.mDeviceId);
			intent.putExtra("recordPlan", data);
			intent.setClass(this, RecordPlanConfigActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}
	}
	
	@Override
	public void OnSetNewDevConfigResult(int result) {
		
	}
	@Override
	public void onGetNewDevConfigResult(int result, int chennelNum, Object data) {
		hindProgressDialog();
		if(TeleConfigListActivity.this.isFinishing()){
			return;
		}
		// Any failure only shows a toast. On success, data types other than CFG_FLASH_LIGHT are
		// ignored.
		if(result != 0){
			showToast(ErrorHelper.getError(20003,
					 TeleConfigListActivity.this));
		}else{
			if(data instanceof CFG_FLASH_LIGHT){
				Intent intent = new Intent();
				intent.putExtra("deviceId", this.mDeviceId);
				intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT)data);
				intent.setClass(this, FlashlightConfigActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		}
	}
	@Override
	public void OnQueryNewSystemInfoResult(int result, int chennelNum,
			Object data) {
		
		
	}
	@Override
	public void OnQueryIOControlResult(int result, int chennelNum, Object data) {
		
	}
	@Override
	public void OnQueryAlarmCapsResult(int result, int inCount,
			boolean hasFlash) {
		this.hindProgressDialog();
		
		if(0 == result){
			// Any positive alarm input count counts as having alarms; e.g. inCount 0 sets
			// mHasAlarm false.
			mHasAlarm = (inCount>0)?true:false;
			mHasFlash = hasFlash;
			
			// mHasPir is never set true in this class, so the PIR entry is removed on every
			// successful query.
			if(!mHasPir){
				mAllList.remove(mPirAlarm);
			}
			if(!mHasFlash){
				mAllList.remove(mFlashAlarm);
			}
			if(!mHasAlarm){
				mAllList.remove(mAlarm);
				// The alarm entry is also removed from mParentList, because groups are already
				// shown there.
				mParentList.remove(mAlarm);
			}
			List<ListElement> childList = new ArrayList<ListElement>();
			// Leaves only, in XML order, which groups each parent's children together.
			for (ListElement elment : mAllList) {
				if (!elment.isMhasChild())  childList.add(elment);
			}
			if(lastElement==null)
			{
				lastElement = new ArrayList<ListElement>();
			}
			// For each run of consecutive children with the same parent, keeps the one with the
			// largest num, with ties going to the later one. It adds that child to lastElement
			// when the parent changes and once more after the loop. E.g. parents 1,1,2 with nums
			// 1,2,1 give [the num-2 child of 1, the child of 2]. childList must not be empty.
			ListElement max = childList.get(0);
			for(ListElement elment : childList)
			{
				if(max.getParent() == elment.getParent())
				{
					if (max.getNum() <= elment.getNum()) 
					{
						max = elment;
					}
					
				}else
				{
					lastElement.add(max);
					max = elment;
				}
			}
			lastElement.add(max);
			// Redraws so that rows shown before this result get their bottom or centre
			// backgrounds.
			mAdapter.notifyDataSetChanged();
		}else{
			// On failure the dialog's confirm button closes the activity.
			showMyDialog(ErrorHelper.getError(result, this), true);
		}
		

	}
	
}
