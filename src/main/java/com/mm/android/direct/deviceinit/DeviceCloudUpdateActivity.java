/*
 * Shows a full-screen page where the user toggles two options and then applies them to a device
 * through DeviceAccessSettingTask, finishing with a result for the caller. Both check images start
 * selected, and tapping either one flips its selected state. That state is read as a boolean when
 * confirm is pressed. Confirm shows a wait dialog and starts the task with the MAC and password
 * taken from the launching intent. The task reports back through onDevicesAccessSettingCallback,
 * which closes the dialog, shows a toast and finishes. The back key is consumed, so the page
 * closes through that callback.
 */
package com.mm.android.direct.deviceinit;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.init.DeviceAccessSettingListener;
import com.mm.buss.init.DeviceAccessSettingTask;

public class DeviceCloudUpdateActivity extends BaseActivity implements View.OnClickListener,DeviceAccessSettingListener {

    private ImageView check1;
    private ImageView check2;
    private TextView confirm;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        // requestWindowFeature must run before setContentView; requesting a feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_device_cloud_update);
        // Touches outside the window do not close it, which matches the back key being consumed in
        // onKeyDown.
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawable(null);
        initTitle();
        initView();
    }
    
    private void initTitle()
    {
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setVisibility(View.INVISIBLE);
         
        // The left image ends up GONE rather than INVISIBLE, so it takes no space and the title
        // offers no back control.
        findViewById(R.id.title_left_image).setVisibility(View.GONE);
        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(R.string.device_cloud_update);
        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_add_btn);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);
    }
    
    private void initView()
    {
        check1=(ImageView)findViewById(R.id.check1);
        check2=(ImageView)findViewById(R.id.check2);
        confirm=(TextView)findViewById(R.id.confirm);
        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // Both options default to on, so pressing confirm without touching them passes true, true
        // to the task.
        check1.setSelected(true);
        check2.setSelected(true);
        
    }
 
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.confirm:
            {
                showProgressDialog(R.string.common_msg_wait, false);
                startDevAccesTask();
                
            }
                break;
            case R.id.check1:
            {
                // The selected state flips each tap and is the only record of the user's choice.
                v.setSelected(v.isSelected()?false:true);
                
              
            }
                break;
            case R.id.check2:
            {   
                
                v.setSelected(v.isSelected()?false:true);
            }   
                break;
            default:
                break;
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Consuming the back key keeps the user on this page while the task may be running;
            // other keys get default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDevicesAccessSettingCallback(int resultCode) {
        hindProgressDialog();                     
        Log.i("info", "resultCode="+resultCode);
        // Both branches set RESULT_OK and finish, so only the toast tells success from failure;
        // the caller sees the same result code either way.
        if(resultCode==DeviceAccessSettingTask.RESULT_OK)
        {
            showToast(this.getResources().getString(R.string.device_init_succeed));
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            showToast(this.getResources().getString(R.string.common_msg_save_cfg_failed));
            setResult(RESULT_OK);
            finish();
        }
    }
    
    private void startDevAccesTask()
    {
        
        // The two selected states go to the task constructor in check1, check2 order, and this
        // activity receives the result callback.
        DeviceAccessSettingTask deviceAccessSettingTask = new DeviceAccessSettingTask(check1.isSelected(),check2.isSelected(), this);
        // Parameter order is MAC, the fixed user name "admin", then password; a missing "mac" or
        // "pwd" extra yields null here.
        String[] parm = {getIntent().getStringExtra("mac"),
                "admin",
                getIntent().getStringExtra("pwd")};
        deviceAccessSettingTask.execute(parm);
    }
}
