/*
 * Home screen that opens the camera, door and alarm modules, either when the user taps a module
 * area or when the launch intent says where to go. Tapping the cctv or door icon only selects it,
 * and "next" opens whichever one is selected. A push launch carries "type", "msg" and "source"
 * extras: it marks the door message read, asks for the protection password through DialogActivity
 * if needed, and then picks a module from "source". Each go* method passes the current extras on
 * to the target and then strips the push keys, so a later tap does not replay the push. Back asks
 * for confirmation and then shuts the whole process down.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseClickListener;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.login.LoginModule;

public class MainActivity extends BaseActivity
{
    /**
     * Tapping these module areas opens a module at once, while the cctv and door icons below only
     * toggle a selection that "next" acts on.
     */
    private View cctvBtn;
    private View doorBtn;
    private View boxBtn;
    private TextView moreBtn;
    private ImageView cctv;
    private ImageView door;
    private TextView next;
    private CmobDialog quitDialog;
    private View callView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.main_layout);
        // Registers this instance with the application object; onDestroy clears the reference
        // again.
        MyApplication.getInstance().setMainActivity(this);
        cctvBtn = this.findViewById(R.id.cctv_module_area);
        doorBtn = this.findViewById(R.id.door_module_area);
        boxBtn = this.findViewById(R.id.alarm_module_area);
        moreBtn = (TextView) this.findViewById(R.id.main_more);
        cctv = (ImageView) this.findViewById(R.id.cctv_module);
        door = (ImageView) this.findViewById(R.id.door_module);
        next = (TextView) this.findViewById(R.id.next);
        // Both icons start unselected, so "next" does nothing until the user picks one.
        cctv.setSelected(false);
        door.setSelected(false);
        cctv.setOnClickListener(mListener);
        door.setOnClickListener(mListener);
        next.setOnClickListener(mListener);
        cctvBtn.setOnClickListener(mListener);
        doorBtn.setOnClickListener(mListener);
        boxBtn.setOnClickListener(mListener);

        // A push launch sets "type" to true and supplies "msg"; if either is missing, the Position
        // route below is used instead.
        boolean push = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (push && msg != null)
        {
            // 从推送消息页面直接启动,检测密码保护
            String key = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), key);
            checkOrPlay(msg);
        }
        else
        {
            // "MAIN" and any unrecognised value leave the user on this screen.
            String position = getIntent().getStringExtra("Position");
            if (position != null)
            {
              if(position.equals("CCTV"))
              {
                  goCCTV();
              }
              else if(position.equals("DOOR"))
              {
                  goDoor();
              }
              else if(position.equals("ALARM"))
              {
                  goAlarm();
              }
              else if(position.equals("MAIN"))
              {
                  
              }
            }
        }
    }

    @Override
    protected void onResume()
    {
    	// Records MAIN as the current position each time this screen becomes visible.
    	SharedPreferUtility.setInMemoryPosition(getApplicationContext(),"MAIN");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        MyApplication.getInstance().setMainActivity(null);
        // callView was added through WindowManager, not to this activity's view tree, so it must
        // be removed explicitly or it would outlive the activity.
        if (callView != null)
        {
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(callView);
            callView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replacing the stored intent makes goPushModule and the go* methods read the new extras,
        // and lets clearBundle strip them.
        setIntent(intent); 
        
        // Only the push path is handled for a new intent; a "Position" extra is ignored here.
        boolean push = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (push && msg != null)
        {
            // 从推送消息页面直接启动,检测密码保护
            String key = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), key);
            checkOrPlay(msg);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the password dialog started by checkOrPlay. Success marks the check as
        // passed so later pushes skip the dialog; any other result, such as cancelling, finishes
        // the activity and terminates the process.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), true);
                goPushModule();
            }
            else
            {
                finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 检查是否设置了密码保护，如果设置，输入密码保护密码
    private void checkOrPlay(String msg)
    {
        // Protection settings live in private preferences: isOpen equal to 1 means protection is
        // on, and the default of 0 means off. The stored password is handed to the dialog.
        SharedPreferences passwordSet = getSharedPreferences("dss_password", Context.MODE_PRIVATE);
        String password = passwordSet.getString("password", null);
        int isOpen = passwordSet.getInt("isOpen", 0);
        boolean isLogin = SharedPreferUtility.getPwdProtectIsChecked(getApplicationContext());
        // Prompts only when protection is on and has not yet been passed; otherwise it routes
        // straight away.
        if (isOpen == 1 && !isLogin)
        {
            Intent i = new Intent();
            i.putExtra("type", 1);
            i.putExtra("password", password);
            i.putExtra("pushMsg", msg);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 0);
        }
        else
        {
            goPushModule();
        }
    }

    private void goPushModule()
    {
        // Source codes map to modules: 7 opens CCTV, 8 or 9 opens door, and 10 opens alarm. A
        // missing value (0) or any other value stays here.
        int source = getIntent().getIntExtra("source", 0);
        if (source == 7)
        {
            goCCTV();
        }
        else if (source == 8 || source == 9)
        {
            goDoor();
        }
        else if(source == 10)
        {
           goAlarm();
        }
    }
    
    /**
     * Adds the call layout as a separate application window rather than into this activity's
     * view tree. A reference is kept so the window is removed when the activity is destroyed.
     */
    public void showCallView()
    {
        View contentView;
		contentView = View.inflate(this, R.layout.door_call_layout, null);
    	WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    	// Removing the previous window first keeps at most one call window on screen.
    	if (callView != null)
    	{
    	    windowManager.removeView(callView);
    	}
	    WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	    windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
	    windowManager.addView(contentView, windowManagerParams);
	    callView = contentView;
    }

    /**
     * Copies every extra of the current intent into the AlarmActivity intent before clearBundle
     * runs, so the target still receives the push data. goCCTV, goDoor and goCall follow the same
     * order.
     */
    private void goAlarm()
    {
        Intent i = new Intent();
        i.setClass(MainActivity.this, AlarmActivity.class);
        if (getIntent().getExtras() != null)
        {
            i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goCCTV()
    {
        Intent i = new Intent();
        i.setClass(MainActivity.this, CCTVMainActivity.class);
        if (getIntent().getExtras() != null)
        {
            i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goDoor()
    {
        Intent i = new Intent();
        i.setClass(MainActivity.this, DoorActivity.class);
        if (getIntent().getExtras() != null)
        {
            i.putExtras(getIntent().getExtras());
        }
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    /**
     * Unlike the other go* methods, this one forwards no extras and clears nothing.
     */
    private void goMore()
    {
        Intent i = new Intent();
        i.setClass(MainActivity.this, MoreActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void goCall()
    {
        Intent intent = new Intent();
        if (getIntent().getExtras() != null)
        {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setClass(MainActivity.this, DoorCallActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    /**
     * Removes only the push-related keys; other extras, such as "Position", stay on the intent.
     */
    private void clearBundle()
    {
        getIntent().removeExtra("type");
        getIntent().removeExtra("msg");
        getIntent().removeExtra("pushType");
        getIntent().removeExtra("source");
        getIntent().removeExtra("NoAnswerCall");
    }

    private BaseClickListener mListener = new BaseClickListener()
    {
        @Override
        public void onClick(View v)
        {
            super.onClick(v);
            switch (v.getId())
            {
                // Selecting one icon always deselects the other, so at most one is selected;
                // tapping the selected icon again deselects it.
                case R.id.cctv_module:
                {
                	if(cctv.isSelected())
                	{
                		cctv.setSelected(false);
                		cctv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_camera_n));
                	}
                	else
                	{
                		cctv.setSelected(true);
                		cctv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_camera_h));
                	}
                	door.setSelected(false);
                	door.setImageDrawable(getResources().getDrawable(R.drawable.homepage_door_n));
                }
                    break;
                case R.id.door_module:
                {
                	if(door.isSelected())
                	{
                		door.setSelected(false);
                		door.setImageDrawable(getResources().getDrawable(R.drawable.homepage_door_n));
                	}
                	else
                	{
                		door.setSelected(true);
                		door.setImageDrawable(getResources().getDrawable(R.drawable.homepage_door_h));
                	}
                	cctv.setSelected(false);
                	cctv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_camera_n));
                }
                    break;
                case R.id.cctv_module_area:
                    // isFastDoubleClick filters out rapid repeat taps, so one gesture cannot start
                    // the same module twice.
                    if(!UIUtility.isFastDoubleClick())
                    {
                        goCCTV();
                    }
                    break;
                case R.id.door_module_area:
                    if(!UIUtility.isFastDoubleClick())
                    {
                        goDoor();
                    }
                    break;
                case R.id.alarm_module_area:
                    if(!UIUtility.isFastDoubleClick())
                    {
                        goAlarm();
                    }
                    break;
                case R.id.main_more:
                    if(!UIUtility.isFastDoubleClick())
                    {
                        goMore();
                    }
                    break;
                // Opens the selected module and then resets the selection, so the screen shows
                // nothing selected on return; with nothing selected, the tap does nothing.
                case R.id.next:
                    if(!UIUtility.isFastDoubleClick())
                    {
                        if(cctv.isSelected())
                        {
                            goCCTV();
                            cctv.setSelected(false);
                            cctv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_camera_n));
                        }
                        else if(door.isSelected())
                        {
                            goDoor();
                            door.setSelected(false);
                            door.setImageDrawable(getResources().getDrawable(R.drawable.homepage_door_n));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The exit dialog is built on the first Back press and reused afterwards.
            if (quitDialog == null)
            {
                quitDialog = new CmobDialog(this, new CmobDialog.OnOkClickListener()
                {
                    @Override
                    public void OnOkClicked()
                    {
                        exit();
                    }

                    @Override
                    public void OnCancelClicked()
                    {
                    }
                });
                quitDialog.show();
                quitDialog.setContent(R.string.common_msg_exit_app);
                quitDialog.setTitle(R.string.common_msg_title);
                quitDialog.setDialogWithTwoBtn();
                quitDialog.setTitleIconVisible(false);
            }
            else
            {
                quitDialog.show();
            }
            // Returning true consumes Back, so the default handling does not close the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs out every session, stops the pre-login service and cleans up the SDK, then finishes the
     * activity and ends the process.
     */
    private void exit()
    {
        LoginModule.instance().logOutAll();
        INameSolution.instance().stopPreLoginService();
        INetSDK.Cleanup();
        finish();
        System.exit(0);        
    }
}
