/*
 * Shows a push-notification event in one of three fragments (recorded video playback, picture
 * playback or live preview) inside a tabbed activity. onCreate wires up the title tabs, then reads
 * the intent's "msg" and "pushType" extras to choose the first fragment. The tab buttons later
 * replace whatever is in the same container. For the two playback tabs, the "::"-separated message
 * is parsed into a Bundle holding the channel and a time window from 15 seconds before the event
 * to a configured number of seconds after it. While isRequest is true, every fragment switch is
 * ignored.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.widget.Configure;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushEventsTabActivity extends FragmentActivity {
	private RelativeLayout titleLayout;
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button liveTag;
	/**
	 * When true, each show*Fragment method returns without touching tabs or fragments; only
	 * setRequest changes it.
	 */
	private boolean isRequest;
	/**
	 * Raw text of the "msg" extra; when it is null, onCreate opens only the live tab.
	 */
	private String pushMsg;
	/**
	 * Type read from the intent; showLiveFragment may rewrite it to 2.
	 */
	private int pushType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.events_watch);
		initTitle();
		showFragmentByType();
		
	}
	
	private void showFragmentByType(){
	    // Runs before any fragment is attached, so an activity started in landscape goes
	    // fullscreen and hides the title bar. Later rotations only toggle the title in
	    // onConfigurationChanged.
	    if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.GONE);
        }
		 Intent intent = getIntent();
		 pushMsg = intent.getStringExtra("msg");
		 if (pushMsg != null) {
			 // A missing extra defaults to 2; types 2, 3 and any unknown value all open live view.
			 // The value is kept so that the live fragment can tell 3 apart.
			 pushType = intent.getIntExtra("pushType", 2);
			 switch (pushType) {
			case 0:
			    showVideoFragment();
				break;
			case 1:
				showPhotoFragment();
				break;
			case 2:
				showLiveFragment();
				break;
			case 3:
				showLiveFragment();
				break;
			default:
				showLiveFragment();
				break;
			}
		} else {
			showLiveFragment();		
		}
	}

	private void initTitle(){
		titleLayout = (RelativeLayout) findViewById(R.id.push_top);
		back = (Button) findViewById(R.id.title_back);
		back.setBackgroundResource(R.drawable.title_btn_back);
		videoTag = (Button) findViewById(R.id.tag_video);
		photoTag = (Button) findViewById(R.id.tag_photo);
		liveTag = (Button) findViewById(R.id.tag_live);
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		liveTag.setOnClickListener(onClickListener);
	}
	
	private void showVideoFragment(){
		if(!isRequest){	
			videoTag.setSelected(true);
			photoTag.setSelected(false);
			liveTag.setSelected(false);
			Fragment fragment = new PlaybackFragment();
			// Playback needs the parsed channel and time window, not the raw message.
			Bundle bundle = prasePushMsg(pushMsg);
			fragment.setArguments(bundle);
			FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
			ft1.replace(R.id.fragment_content, fragment);
			ft1.commit();
		}
	}
	
	private void showPhotoFragment(){
		if(!isRequest){
			videoTag.setSelected(false);
			photoTag.setSelected(true);
			liveTag.setSelected(false);
			Fragment fragment = new PlaybackPictureFragment();
			Bundle bundle = prasePushMsg(pushMsg);
			fragment.setArguments(bundle);
			FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
			ft2.replace(R.id.fragment_content, fragment);
			ft2.commit();
		}		
	}
	
	private void showLiveFragment(){
		if(!isRequest){
			videoTag.setSelected(false);
			photoTag.setSelected(false);
			liveTag.setSelected(true);
			Fragment fragment = new LivePreviewFragment();			
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPushEvent", true);
			bundle.putString("msg", pushMsg);
			// Every type except 3 is normalized to 2. So if the activity started on video (0) and
			// the user taps live, the fragment receives 2.
			if (pushType != 3) {
				pushType = 2;
			}
			bundle.putInt("pushType", pushType);
			fragment.setArguments(bundle);		
			FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
			ft3.replace(R.id.fragment_content, fragment);
			ft3.commit();
		}	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the title visibility follows the orientation here; the fullscreen flag set at
		// start-up is not cleared.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		Log.d("fragement", "pushTabActivity onKeyDown");	
		boolean isUsed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 100 is returned to the caller both here and from the title back button.
			setResult(100);
			finish();
		} else {
			isUsed = super.onKeyDown(keyCode, paramKeyEvent);
		}
		return isUsed;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (back == v) {
				setResult(100);
				finish();
				// Must follow finish() to replace the default exit animation.
				PushEventsTabActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			} else if(videoTag == v){
				showVideoFragment();
			} else if(photoTag == v){
				showPhotoFragment();
			} else if(liveTag == v){
				showLiveFragment();
			}
		}
	};
	
	/**
	 * @param msg
	 * @return 根据pushMsg生成传到Fragment里的bundle
	 */
	@SuppressWarnings("static-access")
	private Bundle prasePushMsg(String msg){
		Bundle bundle = new Bundle();		
		// Fields by position are 0 device name, 1 device id, 2 zero-based channel number, 3 alarm
		// type and 4 date-time. At least five parts are required.
		String[] pushMsg = msg.split("::");
		String deviceName;
		String strDevID;
		String strChnNum;
		String strDateTime;
		String channelName = null;
		int channelID = -1;
		deviceName = pushMsg[0];
		strDevID = pushMsg[1];
		strChnNum = pushMsg[2];
		strDateTime = pushMsg[4];
		int mDeviceId = Integer.parseInt(strDevID);
		List<Channel> channels = new ArrayList<Channel>();
		// Ids of 1000000 and above carry an offset. For example, 1000005 gives DeviceDao row 5,
		// whose channels are loaded by that device's SN and converted to Channel objects.
		if(mDeviceId >= 1000000)
		{
			int id = mDeviceId - 1000000;
			DeviceDao deviceDao = DeviceDao.getInstance(PushEventsTabActivity.this, "default");
			DeviceEntity deviceEntity = deviceDao.getDeviceById(id);
			ChannelDao channelDao = ChannelDao.getInstance(PushEventsTabActivity.this, "default");
			List<ChannelEntity> clist = channelDao.getChannelListBySN(deviceEntity.getSN());
			for(ChannelEntity channelEntity : clist){
				channels.add(channelEntity.toChannel());
			}
		}else{
			channels = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
		}
		// The channel number is used directly as an index into the device's channel list.
		if(channels.size() > Integer.parseInt(strChnNum)){
			Channel channel = channels.get(Integer.parseInt(strChnNum));
			if(channel != null ){
				channelID = channel.getId();
				channelName = channel.getName(); 
			}
		}else{
			// For "AlarmLocal" only, an index past the end is clamped to the last channel: with 4
			// channels, number 6 becomes 3. Other types keep the number, so channelId stays -1 and
			// channelName stays null.
			if(pushMsg[3].equals("AlarmLocal") && channels.size()-1  < Integer.valueOf(strChnNum)){
				strChnNum = channels.size()-1 + "";
			}
			int chnIndex = Integer.parseInt(strChnNum);
			// Guards an empty list, where the clamp above yields -1.
			Channel channel = (chnIndex >= 0 && chnIndex < channels.size()) ? channels.get(chnIndex) : null;
			if(channel != null ){
				channelID = channel.getId();
				channelName = channel.getName(); 
			}
		}
		bundle.putInt("channelId", channelID);
		try {
			bundle.putInt("channelNum", Integer.parseInt(strChnNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("channelName", channelName);
		bundle.putString("deviceName", deviceName);
		bundle.putBoolean("isPushEvent", true);
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		// A date whose third dash part is longer than two characters is taken as dd-MM-yyyy and
		// reordered to yyyy-MM-dd to match the parser. Any split failure leaves the string as it
		// was.
		try {
			String[] split = strDateTime.split(" ");
			String[] strings = split[0].split("-");
			if (strings[2].length()>2) {
				strDateTime=strings[2]+"-"+strings[1]+"-"+strings[0]+" "+split[1];
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// On a parse failure date stays null and no time keys are added, so the fragment receives
		// only channel details.
		try {
			date = format.parse(strDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int mVideoTime;
		mVideoTime = getPeriodTime();
		if(date != null){
			// Example: an event at 10:00:00 with the 30-second setting gives a start of 09:59:45
			// and an end of 10:00:30.
			Date startTime = TimeUtils.addDate(date, Calendar.SECOND, -15);
			Date endTime = TimeUtils.addDate(date, Calendar.SECOND, mVideoTime);
			Calendar startCalendar = TimeUtils.Date2Calendar(startTime);
			Calendar endCalendar = TimeUtils.Date2Calendar(endTime);
			// Year, month and day come from the start time only. A window that crosses midnight
			// therefore has an end hour on the next day under the start's date.
			int year = startCalendar.get(Calendar.YEAR);
			bundle.putInt("year", year);
			// Calendar months are zero-based, so 1 is added.
			bundle.putInt("month", startCalendar.get(Calendar.MONTH) + 1);
			bundle.putInt("day", startCalendar.get(Calendar.DAY_OF_MONTH));
			bundle.putInt("startHour", startCalendar.get(Calendar.HOUR_OF_DAY));
			bundle.putInt("startMinute", startCalendar.get(Calendar.MINUTE));
			bundle.putInt("startSecond", startCalendar.get(Calendar.SECOND));
			bundle.putInt("endHour", endCalendar.get(Calendar.HOUR_OF_DAY));
			bundle.putInt("endMinute", endCalendar.get(Calendar.MINUTE));
			bundle.putInt("endSecond", endCalendar.get(Calendar.SECOND));
			bundle.putInt("playbackType", -1);
		}
		return bundle;
		
	}

	/**
	 * Maps the stored "pushTime" index to seconds recorded after the event. A missing key means
	 * index 1 (30 s); an unknown index gives 15 s.
	 */
	private int getPeriodTime() {
		int mVideoTime;
		SharedPreferences mSp = getSharedPreferences("dss_config",
				MODE_PRIVATE);
		int timeMode = mSp.getInt("pushTime", 1);
		switch (timeMode) {
		case 0:
			mVideoTime = 15;
			break;
		case 1:
			mVideoTime = 30;
			break;
		case 2:
			mVideoTime = 60;
			break;
		case 3:
			mVideoTime = 120;
			break;
		case 4:
			mVideoTime = 300;
			break;
		default:
			mVideoTime = 15;
			break;
		}
		return mVideoTime;
	}

	/**
	 * Lets code outside the activity freeze tab switching.
	 */
	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;		
	}
	
	private boolean isLandscape() {
        //横向
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Also stores the display density in Configure as a side effect of the orientation check.
        Configure.screenDensity = dm.density;
        // Width greater than height counts as landscape; a square screen counts as portrait.
        return screenWidth > screenHeight ?true:false;
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// When the system restores saved state, the activity does not rebuild its fragments. It
		// opens CCTVMainActivity with "start" set to true and closes itself.
		if (null != savedInstanceState) {
			Intent i = new Intent();
			i.putExtra("start",true);
			i.setClass(this, CCTVMainActivity.class);
			startActivity(i);
			finish();
		}
	}
}
