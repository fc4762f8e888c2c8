/*
 * Hosts the screen opened for a pushed alarm event. The "DeviceType" extra chooses the layout:
 * type 0 gets a tabbed view with live, recorded-video and picture fragments, and any other type
 * gets a single door preview. One extras Bundle is shared by every fragment. The playback tabs
 * first add to it through parseBundle, which supplies channel data and a time window around the
 * alarm based on a configured period. The title bar hides in landscape, and both the back button
 * and the Back key finish with result code 100.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Messages;
import com.mm.logic.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventsTabActivity extends FragmentActivity
{

    private Button back;

    private Button videoTag;

    private Button photoTag;

    private Button liveTag;

    private RelativeLayout titleLayout;

    /**
     * The intent extras are reused and changed in place as the arguments of every fragment shown,
     * so keys added for one tab stay visible to later tabs.
     */
    private Bundle mBunlde;

    private String pushMsg;

    private boolean isRequest;

    private int mDeviceType;

    //标题
    private TextView titleContent;

    private int pushType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);

        initData();
        initTitle();
        // Type 0 starts on the live tab; it is also the value when the extra is absent, because
        // Bundle.getInt defaults to 0. Any other type shows only the door preview.
        if (mDeviceType == 0)
        {
            showLiveFragment();
        }
        else
        {
            showDoorLiveFragment();
        }

    }

    private void initData()
    {
        // Assumes the launching intent carries extras; every later step reads from this bundle.
        mBunlde = getIntent().getExtras();
        mDeviceType = mBunlde.getInt("DeviceType");
    }

    private void initTitle()
    {
        titleLayout = (RelativeLayout) this.findViewById(R.id.push_top);
        titleContent = (TextView) this.findViewById(R.id.tabs_title_center);
        back = (Button) findViewById(R.id.title_back);
        back.setBackgroundResource(R.drawable.title_btn_back);
        videoTag = (Button) findViewById(R.id.tag_video);
        photoTag = (Button) findViewById(R.id.tag_photo);
        liveTag = (Button) findViewById(R.id.tag_live);
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        liveTag.setOnClickListener(onClickListener);

        // The three tabs and the centred title never show together: tabs for type 0 and the plain
        // title otherwise, matching the fragment chosen in onCreate.
        if (mDeviceType == 0)
        {
            videoTag.setVisibility(View.VISIBLE);
            photoTag.setVisibility(View.VISIBLE);
            liveTag.setVisibility(View.VISIBLE);
            titleContent.setVisibility(View.GONE);
        }
        else
        {
            videoTag.setVisibility(View.GONE);
            photoTag.setVisibility(View.GONE);
            liveTag.setVisibility(View.GONE);
            titleContent.setVisibility(View.VISIBLE);
        }
    }

    private void showVideoFragment()
    {
        videoTag.setSelected(true);
        photoTag.setSelected(false);
        liveTag.setSelected(false);
        Fragment fragment = new PlaybackFragment();
        // parseBundle runs again on every tab switch and rewrites the same keys from the stored
        // message and the current period setting.
        mBunlde = parseBundle(mBunlde);
        fragment.setArguments(mBunlde);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // where commit would throw.
        ft.commitAllowingStateLoss();
    }

    private void showPhotoFragment()
    {
        videoTag.setSelected(false);
        photoTag.setSelected(true);
        liveTag.setSelected(false);
        Fragment fragment = new PlaybackPictureFragment();
        mBunlde = parseBundle(mBunlde);
        fragment.setArguments(mBunlde);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commitAllowingStateLoss();
    }

    private void showLiveFragment()
    {
        videoTag.setSelected(false);
        photoTag.setSelected(false);
        liveTag.setSelected(true);
        Fragment fragment = new LivePreviewFragment();
        // The live path does not go through parseBundle, so the flag parseBundle would add is set
        // here directly.
        mBunlde.putBoolean("isAlarmBoxPushEvent", true);
        fragment.setArguments(mBunlde);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    private void showDoorLiveFragment()
    {
        Fragment fragment = new DoorPreviewFragment();
        mBunlde.putBoolean("isAlarmBoxPushEvent", true);
        fragment.setArguments(mBunlde);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The title bar is removed in landscape and restored in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            titleLayout.setVisibility(View.GONE);
        else
            titleLayout.setVisibility(View.VISIBLE);
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (back == v)
            {
                // Result code 100 is returned on both exit paths, this button and the Back key, so
                // the caller sees the same code either way.
                setResult(100);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
            else if (videoTag == v)
            {
                showVideoFragment();
            }
            else if (photoTag == v)
            {
                showPhotoFragment();
            }
            else if (liveTag == v)
            {
                showLiveFragment();
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("alarmbox", "pushTabActivity onKeyDown");

        // Consumes Back itself so the result code is set before finishing; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(100);
            finish();

            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    private Bundle parseBundle(Bundle bundle)
    {
        // Needs a serialized Messages under "Message"; its alarm time string must be in
        // "yyyy-MM-dd HH:mm:ss" form for the window to be computed.
        Messages message = (Messages)bundle.getSerializable("Message");
        String deviceName = message.getDeviceName();
        String strDateTime = message.getAlarmTime();

        int channelID = bundle.getInt("ChannelID"); //获得的是通道的ID
        Channel channel = ChannelManager.instance().getChannelByID(channelID);
        // For an unknown channel ID the bundle goes back unchanged, without channel or time keys.
        if (channel == null)
        {
            return bundle;
        }

        bundle.putInt("channelId", channelID);//播放用的通道ID
        bundle.putInt("channelNum", channel.getNum());//播放用的通道号
        bundle.putString("channelName", channel.getName());
        bundle.putString("deviceName", deviceName);
        bundle.putBoolean("isAlarmBoxPushEvent", true);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try
        {
            date = formatter.parse(strDateTime);
        }
        catch (ParseException e)
        {
            // A parse failure is only logged: date stays null and the time keys below are not
            // written, so any values from an earlier call remain.
            e.printStackTrace();
        }
        int mVideoTime = getPeriodTime(); //通过配置信息得到回放时间的周期
        if (date != null)
        {
            // The window runs from 15 seconds before the alarm to the configured period after it.
            // For example, an alarm at 10:00:00 with the default 30 s gives a start of 09:59:45
            // and an end of 10:00:30.
            Date startTime = TimeUtils.addDate(date, Calendar.SECOND, -15);
            Date endTime = TimeUtils.addDate(date, Calendar.SECOND, mVideoTime);

            Calendar startCalendar = TimeUtils.Date2Calendar(startTime);
            Calendar endCalendar = TimeUtils.Date2Calendar(endTime);
            // Year, month and day come only from the start time, so an alarm at 00:00:05 gives the
            // previous day with a start of 23:59:50 and an end of 00:00:35. Calendar months are
            // zero-based, hence the +1.
            bundle.putInt("year", startCalendar.get(Calendar.YEAR));
            bundle.putInt("month", startCalendar.get(Calendar.MONTH) + 1);
            bundle.putInt("day", startCalendar.get(Calendar.DAY_OF_MONTH));
            bundle.putInt("startHour", startCalendar.get(Calendar.HOUR_OF_DAY));
            bundle.putInt("startMinute", startCalendar.get(Calendar.MINUTE));
            bundle.putInt("startSecond", startCalendar.get(Calendar.SECOND));

            bundle.putInt("endHour", endCalendar.get(Calendar.HOUR_OF_DAY));
            bundle.putInt("endMinute", endCalendar.get(Calendar.MINUTE));
            bundle.putInt("endSecond", endCalendar.get(Calendar.SECOND));
        }

        return bundle;
    }

    private int getPeriodTime()
    {
        SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        // Modes 0 to 4 map to 15, 30, 60, 120 and 300 seconds. A missing preference means mode 1
        // (30 s), and any stored value outside 0 to 4 keeps the initial 15 s.
        int timeMode = sp.getInt("pushTime", 1);//默认是30s 1
        int mVideoTime = 15;
        switch (timeMode)
        {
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
        }
        return mVideoTime;
    }

}
