/*
 * Shows an incoming door-call screen for the device named by the intent's "msg" extra, rings, and
 * closes itself if nobody answers. initData resolves the device and prepares the tone,
 * getViewElement binds the name and buttons, and a one-second Timer drives a countdown. The Timer
 * thread only counts; finishing goes through mHandler on the main thread. A new call intent tears
 * down the running timer and tone before repeating the setup. Answering forwards the call's extras
 * to MainActivity, and hanging up simply closes.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.Timer;
import java.util.TimerTask;

public class DoorCallActivity extends BaseActivity implements View.OnClickListener {
    
    private Timer mTimer;
    private TimerTask mTimerTask;
    private DoorDevice mDevice;
    private MusicTool mMusicTool;
    /**
     * Tick counter, raised only by Task; hang-up, a new intent and destroy reset it to 0 when they
     * cancel the timer.
     */
    private int mIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_call_layout);
        initData();
        // initData leaves mDevice null when there is no "msg" extra, so the timer, tone and views
        // start only for a resolved device.
        if(mDevice == null) {
            finish();
        } else {
            getViewElement();
            mTimer = new Timer();
            mTimerTask = new Task();
            // The first tick runs at once and the rest every 1000 ms, all on the Timer's own
            // thread.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            // Slot 0 here is the one that initData registered with SetRes.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMusicTool.playSound(0, 14);
                }
            }, 200);
        }
    }
    
    @Override
    protected void onResume() {
        // The "DOOR" marker is stored before super.onResume runs.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR");
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The previous call's timer and tone are stopped first, so two timers never count at once
        // and the old tone does not keep playing under the new one.
        if(mTimer!=null) {
            mTimer.cancel();
            mIndex = 0;
        }
        if(mMusicTool != null) {
            mMusicTool.stopSound(0);
            mMusicTool = null;
        }
        // Without setIntent, getIntent inside initData would still return the first call's intent.
        setIntent(intent);
        initData();
        if(mDevice == null) {
            finish();
        } else {
            getViewElement();
            mTimer = new Timer();
            mTimerTask = new Task();
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMusicTool.playSound(0, 14);
                }
            }, 200);
        }
    }
    
    
    @Override
    protected void onDestroy() {
        if(mTimer!=null) {
            mTimer.cancel();
            mIndex = 0;
        }
        // This drops a still-pending delayed playSound and any queued timeout message, so neither
        // runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if(mMusicTool != null) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    mMusicTool.stopSound(0);
                    mMusicTool = null;
                }
            }).start();
        }
        super.onDestroy();
    }

    // Ticks once a second; closes the call screen after about 30 seconds without an answer
    private class Task extends TimerTask {

        @Override
        public void run() {
            // The ticks at 0 through 30 s raise mIndex from 0 to 31. The tick at 31 s is the first
            // with mIndex > 30 and sends message 0, and each later tick sends it again until the
            // handler cancels the timer.
            if(mIndex > 30) {
                Message message = mHandler.obtainMessage(0);
                mHandler.sendMessage(message);
            } else {
                mIndex++;
            }
        }
    }
    
    private void initData() {
        String msg = getIntent().getStringExtra("msg");
        if(msg == null) {
            mDevice = null;
        } else {
            DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
            // If no device has the bean's id, mDevice becomes null and the caller finishes. A
            // device that is not a DoorDevice fails this cast.
            mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
            mMusicTool = new MusicTool(this);
            mMusicTool.SetRes(0, R.raw.c);
        }
    }
    
    private void getViewElement() {
        TextView deviceName = (TextView)findViewById(R.id.device_name);
        ImageView answerBtn    = (ImageView)findViewById(R.id.answer);
        ImageView hangBtn    = (ImageView)findViewById(R.id.hang_up);
        deviceName.setText(mDevice.getDeviceName());
        answerBtn.setOnClickListener(this);
        hangBtn.setOnClickListener(this);
    }
    
    /**
     * mTimer is always set once the buttons are wired, so a tap on hang-up finishes the screen.
     */
    private void onHangUpClick(){
        if(mTimer != null) {
            mTimer.cancel();
            mIndex = 0;
            finish();
        }
    }
    
    private void onAnswerClick(){
        Intent i = new Intent();
        // Every original extra, including "msg", goes to MainActivity along with source 9.
        i.putExtras(getIntent().getExtras());
        i.putExtra("source", 9);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(this, MainActivity.class);
        startActivity(i);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.hang_up:
            onHangUpClick();
            break;
            
        case R.id.answer:
            onAnswerClick();
            break;
        }
    }
    
    /**
     * Created during construction on the main thread, so handleMessage runs there. This is how a
     * timeout raised on the Timer thread gets to call finish.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Cancelling stops further ticks. mIndex is not reset on this path.
                if(mTimer != null) {
                    mTimer.cancel();
                    finish();
                }
                break;

            default:
                break;
            }
        }
    };
}
