/*
 * Shows a device's alarm output channels in a list and lets the user either switch each output on
 * or off or pick an auto, manual or off trigger mode, depending on the "alarmstate" extra.
 * InitData builds a committed array and a scratch temp array from the channel list in the intent.
 * A click copies committed into temp, changes one entry and sends temp to AlarmOutModule. The
 * module's callbacks, registered in onResume, either restore temp on failure or call refresh,
 * which saves the states to AlarmChannelManager, reloads the list and redraws it.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutActivity extends BaseListActivity implements AlarmOutModule.AlarmOutCallBack{

	/**
	 * Blocks opening the rename dialog twice; onActivityResult clears it again.
	 */
	private boolean mIsOpenDialog = false;
	@SuppressWarnings("unused")
	private boolean mBPreview = false;

	private int mDeviceId;
	private Device mDevice;
	private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();
	

	/**
	 * When this equals "alarmstate" the screen controls on/off states, otherwise trigger modes;
	 * the adapter and onActivityResult branch on the same test.
	 */
	private String mAlarmState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree);
		InitData();
		InitUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so the results of ioControl and setAlarmTriggerMode come back
		// to this activity.
		AlarmOutModule.instance().setCallback(this);
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on any result, including a cancelled dialog, so renaming can be started again.
		mIsOpenDialog = false;
		// 102 is the request code from mdyAlarmOutChannelName; after a rename, refreshing with the
		// current committed array saves the states again and reloads the channels, which brings in
		// the new name.
		if(requestCode == 102 && resultCode == RESULT_OK){
			if(mAlarmState.equals("alarmstate")){
				refresh(mAlarmControls);
			}else{
				refresh(mAlarmTriggerModes);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	  @Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		  super.onListItemClick(l, v, position, id);
	  }

	private void InitData(){
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		// ids from 1000000 on refer to devices stored in the database
		if (1000000 <= mDeviceId){
			// The database key is the id minus the offset, e.g. 1000005 reads row 5.
			DeviceEntity dbDevice = DeviceDao.getInstance(this, "default").getDeviceById(mDeviceId - 1000000);
			if (null != dbDevice) {
				mDevice = dbDevice.toDevice();
			}
		}
		else {
			mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		}
		mAlarmState = getIntent().getStringExtra("alarmstate");
		mAlarmItems = (List<AlarmChannel>) getIntent().getExtras().getSerializable("alarmout_channel");
		
		// Each channel's num becomes the index and its state the on/off state. Both arrays start
		// out holding the same objects; the click handlers put clones into temp before changing an
		// entry, so committed entries are not altered.
		if(mAlarmState.equals("alarmstate")){
			mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			mTempAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			for(int i = 0; i < mAlarmItems.size(); i++){
				ALARM_CONTROL ac = new ALARM_CONTROL();
				ac.index = (short) mAlarmItems.get(i).getNum();
				ac.state = (short) mAlarmItems.get(i).getState();
				mAlarmControls[i] = ac;
				mTempAlarmControls[i] = ac;
			}

		}else{
			// Same as above, with the channel state used as the trigger mode.
			mAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems.size()];
			mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems.size()];
			for(int i = 0; i < mAlarmItems.size(); i++){
				TRIGGER_MODE_CONTROL tmc = new TRIGGER_MODE_CONTROL();
				tmc.index = (short) mAlarmItems.get(i).getNum();
				tmc.mode = (short) mAlarmItems.get(i).getState();
				mAlarmTriggerModes[i] = tmc;
				mTempAlarmTriggerModes[i] = tmc;
			}

		}

	}
	
	private void InitUI(){
		ImageView leftButton = (ImageView)findViewById(R.id.title_left_image);
		leftButton.setBackgroundResource(R.drawable.title_btn_back);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmOutActivity.this.finish();
			}
		});
		TextView centerTitle = (TextView)findViewById(R.id.title_center);
		centerTitle.setText(R.string.fun_alarm_out);
		
		// The adapter reads rows from mAlarmItems itself, so the list replaced in refresh is what
		// gets shown.
		mAdapter = new myAdapter(this, R.layout.alarm_activity_item, 
				mAlarmItems);
		setListAdapter(mAdapter);
	}
	
	/**
	 * The committed arrays hold the states last confirmed or loaded; the temp arrays hold the
	 * request being sent to the device.
	 */
	private ALARM_CONTROL[] mAlarmControls;
	private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
	private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;
	private ALARM_CONTROL[] mTempAlarmControls;
	private myAdapter mAdapter;
	/**
	 * Turns each entry into an AlarmChannel (num from index, state from mode), saves them for the
	 * device under the alarm-out label, makes alarmBuff the committed array, reloads mAlarmItems
	 * and redraws. The final loop then overwrites every committed entry, and so alarmBuff itself,
	 * with a clone of the matching temp entry, so committed ends up equal to the last request
	 * sent.
	 */
	private void refresh(TRIGGER_MODE_CONTROL[] alarmBuff){
		List<AlarmChannel> tmpList = new ArrayList<AlarmChannel>();
		int tmpCount = alarmBuff.length;
		
		for(int index = 0; index < tmpCount; index++){
			AlarmChannel alarm = new AlarmChannel();
			alarm.setNum(alarmBuff[index].index);
			alarm.setState(alarmBuff[index].mode);
			
			
			tmpList.add(alarm);
		}
		
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, tmpList, getString(R.string.remote_alarm_out));
		
		mAlarmTriggerModes = alarmBuff;
		this.mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		// Makes the list rebuild from getCount, which now sees the reloaded mAlarmItems.
		mAdapter.notifyDataSetInvalidated();

		for(int i = 0; i < mTempAlarmTriggerModes.length; i++){
			mAlarmTriggerModes[i] = CloneUtils.clone(mTempAlarmTriggerModes[i]);
		}
	}
	
	/**
	 * The on/off version of the refresh above, using state in place of mode.
	 */
	private void refresh(ALARM_CONTROL[] alarmBuff){
		List<AlarmChannel> tmpList = new ArrayList<AlarmChannel>();
		int tmpCount = alarmBuff.length;
		
		for(int index = 0; index < tmpCount; index++){
			AlarmChannel alarm = new AlarmChannel();
			alarm.setNum(alarmBuff[index].index);
			alarm.setState(alarmBuff[index].state);
			
			
			tmpList.add(alarm);
		}
		
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, tmpList, getString(R.string.remote_alarm_out));
		
		mAlarmControls = alarmBuff;
		this.mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		mAdapter.notifyDataSetInvalidated();

		for(int i = 0; i < mTempAlarmControls.length; i++){
			mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
		}
	}

	/**
	 * Opens DialogActivity with type 2 and passes the list position as channel_id, not the channel
	 * num.
	 */
	private void mdyAlarmOutChannelName(int index){
        if(!mIsOpenDialog){
            Intent i = new Intent();
            i.putExtra("type", 2);
            i.putExtra("deviceId", mDeviceId);
            i.putExtra("channel_id", index);
            i.setClass(getApplicationContext(), DialogActivity.class);                            
            startActivityForResult(i, 102);
            mIsOpenDialog = true;
        }
	}

	
	/**
	 * Resets temp to clones of the committed modes so any earlier unconfirmed change is dropped.
	 * It then changes one entry and sends the whole array. Example: index 1 set to manual sends
	 * temp[1].mode = 1, with the other entries as committed.
	 */
	private void checkBoxClick(int index, int triggerMode){

		for(int i = 0; i < mTempAlarmTriggerModes.length; i++){
			mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
		}
		
		mTempAlarmTriggerModes[index].mode = (short) triggerMode;
		AlarmOutModule.instance().setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
		
	}

	/**
	 * Flips the clicked channel: 0 becomes 1 and 1 becomes 0. Any other value is left as it is and
	 * the array is still sent. Only the callback changes the icon.
	 */
	private void checkBoxClick(ImageView iv, int index){
		int val = mAlarmControls[index].state;
		for(int i = 0; i < mTempAlarmControls.length; i++){
			mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
		}
		switch (val) {
		case 0:
			mTempAlarmControls[index].state = 1;
			break;
		case 1:
			mTempAlarmControls[index].state = 0;
			break;
		default:
			break;
		}

		AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
	}

	
	/**
	 *ListView适配器 
	 */
	private class myAdapter extends BaseAdapter
	{
			
		private LayoutInflater mInflater;		
		/**
		 * Layout inflated for each new row.
		 */
		private int mResouce;
		
		class ViewHolder{
			TextView alarmName;
			TextView triggerAutoMode;
			TextView triggerManualMode;
			TextView triggerOffMode;
			ImageView deviceIcon;

		}
		
		@SuppressWarnings("unchecked")
		public myAdapter(Context context, int textViewResourceId,
				List objects){
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}
		
		/**
		 * Read from the activity field each time, so the list replaced in refresh is counted.
		 */
		@Override
		public int getCount() {
			return AlarmOutActivity.this.mAlarmItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final int index = position;
			// Inflates a row only when none is recycled, and keeps its views in the tag for reuse.
			if(null == convertView){
				holder = new ViewHolder();				
				convertView = mInflater.inflate(mResouce, null);
				
				holder.alarmName = (TextView)convertView.findViewById(R.id.device_alarm_name);
				holder.triggerAutoMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_auto);
				holder.triggerManualMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_manual);
				holder.triggerOffMode = (TextView)convertView.findViewById(R.id.device_alarm_trigger_off);
				holder.deviceIcon = (ImageView)convertView.findViewById(R.id.device_push_icon);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.alarmName.setText(mAlarmItems.get(position).getName());
			holder.alarmName.setHint(String.valueOf(mAlarmItems.get(position).getNum()));
			// On/off mode: state 1 shows the switch as on, any other value as off.
			if(mAlarmState.equals("alarmstate")){
				if( AlarmOutActivity.this.mAlarmItems.get(position).getState() == 1){						
					holder.deviceIcon.setTag("on");
					holder.deviceIcon.setImageResource(R.drawable.common_body_switchon_n);
				}else{
					holder.deviceIcon.setTag("off");
					holder.deviceIcon.setImageResource(R.drawable.common_body_switchoff_n);
				}
				holder.deviceIcon.setVisibility(View.VISIBLE);
				holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkBoxClick((ImageView)v, index);
					}
				});
			}else{
				// Trigger mode shows the three choices instead of the switch.
				holder.triggerAutoMode.setVisibility(View.VISIBLE);
				holder.triggerManualMode.setVisibility(View.VISIBLE);
				holder.triggerOffMode.setVisibility(View.VISIBLE);
			}
			
			// Marks the choice for state 2 auto, 1 manual, 0 off. Other values keep whatever
			// selection a recycled row had.
			if(AlarmOutActivity.this.mAlarmItems.get(position).getState() == 2){
				holder.triggerAutoMode.setSelected(true);
				holder.triggerManualMode.setSelected(false);
				holder.triggerOffMode.setSelected(false);
			}else if(AlarmOutActivity.this.mAlarmItems.get(position).getState() == 1){
				holder.triggerAutoMode.setSelected(false);
				holder.triggerManualMode.setSelected(true);
				holder.triggerOffMode.setSelected(false);
			}else if(AlarmOutActivity.this.mAlarmItems.get(position).getState() == 0){
				holder.triggerAutoMode.setSelected(false);
				holder.triggerManualMode.setSelected(false);
				holder.triggerOffMode.setSelected(true);
			}
			
			// Listeners are set again on every bind so they capture this row's position.
			holder.alarmName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mdyAlarmOutChannelName(position);
				}
			});
			
			holder.triggerAutoMode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The selection changes at once, before the device answers; on failure
					// onSetAlarmTriggerMode redraws from mAlarmItems, which puts the old choice
					// back.
					holder.triggerAutoMode.setSelected(true);
					holder.triggerManualMode.setSelected(false);
					holder.triggerOffMode.setSelected(false);
					checkBoxClick(index, 2);
				}
			});
			
			holder.triggerManualMode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.triggerAutoMode.setSelected(false);
					holder.triggerManualMode.setSelected(true);
					holder.triggerOffMode.setSelected(false);
					checkBoxClick(index, 1);
				}
			});
			
			holder.triggerOffMode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.triggerAutoMode.setSelected(false);
					holder.triggerManualMode.setSelected(false);
					holder.triggerOffMode.setSelected(true);
					checkBoxClick(index, 0);
				}
			});
			
			return convertView;
		}
	}

	
	/**
	 * AlarmOutModule callbacks
	 */
	@Override
	public void onQueryStates(int seq, ALARM_CONTROL[] alarmBuff) {
	}

	@Override
	public void onIOContril(int seq, ALARM_CONTROL[] alarmBuff) {
		// A result that arrives after the activity is closing is ignored.
		if (isFinishing()) {
			return;
		}
		// A nonzero seq counts as failure: it shows error 20004 and resets temp to the committed
		// states, with no redraw, since the switch icon was not changed locally.
		if(seq != 0){
			Toast.makeText(this, ErrorHelper.getError(20004, this), Toast.LENGTH_SHORT).show();
			for(int i = 0; i < mAlarmControls.length; i++){
				mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			}
		}else{
			refresh(alarmBuff);
		}
	}

	
	@Override
	public void onQueryAlarmTriggerMode(int seq,
			TRIGGER_MODE_CONTROL[] alarmBuff) {		
	}

	@Override
	public void onSetAlarmTriggerMode(int seq, TRIGGER_MODE_CONTROL[] alarmBuff) {
		if (isFinishing()) {
			return;
		}
		// On failure temp is reset and the list redrawn, undoing the selection made in the click
		// handler.
		if(seq != 0){
			Toast.makeText(this, ErrorHelper.getError(20004, this), Toast.LENGTH_SHORT).show();
			for(int i = 0; i < mAlarmTriggerModes.length; i++){
				mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
			}
			mAdapter.notifyDataSetChanged();
		}else{
			refresh(alarmBuff);
		}
		
	}

	
}
