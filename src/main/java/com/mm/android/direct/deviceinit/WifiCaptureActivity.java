/*
 * Scans a barcode with a ZxingView, cuts the decoded text down to a serial number and opens
 * EditActivity with it for request code 100, together with the extras this activity was started
 * with. The view's camera lifecycle follows the activity: onResume, onPause and onDestroy forward
 * to it, and onDestroy calls the view before super. The title bar has a back button and a
 * flashlight toggle. A separate button opens EditActivity with an empty result, without scanning.
 * When EditActivity returns 40004, that code is passed on to this activity's caller and the screen
 * closes.
 */
package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class WifiCaptureActivity extends BaseActivity implements IHandleDecodeListener {
    private ZxingView zxingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_capture);
        
        zxingView = (ZxingView)findViewById(R.id.zxing_view);
        // Registers this activity as the decode listener, so each decoded frame arrives in
        // handleDecode.
        zxingView.init(this, this);
        
        TextView titleCenter;
        ImageView leftBtn;
        final ImageView rightBtn;
        titleCenter = (TextView) findViewById(R.id.title_center);
        leftBtn = (ImageView) findViewById(R.id.title_left_image);
        rightBtn = (ImageView) findViewById(R.id.title_right_image);
        titleCenter.setText(getResources().getString(R.string.dev_scan));
        leftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The closed-flashlight icon is the default, and the other selector is shown only
                // when flashHandler() returns true, so the icon follows the value that call
                // returns.
                int resId = R.drawable.common_nav_flashlight_close_selector;
                if(zxingView.getCameraManager().flashHandler()){
                    resId = R.drawable.common_nav_flashlight_selector;
                }
                rightBtn.setBackgroundResource(resId);
            }
        });
        
        final TextView inputSN = (TextView)findViewById(R.id.input_sn_btn);
        inputSN.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty string takes the same path as a scan result, so EditActivity opens with
                // "result" set to "".
                gotoEdit("");
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        zxingView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        zxingView.onPause();
    }
    
    @Override
    protected void onDestroy(){
        zxingView.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void handleDecode(com.google.zxing.Result rawResult, Bitmap barcode, float scaleFactor) {
        String resultString = rawResult.getText();
        // Empty decoded text only shows a toast and stays on the scanner, so nothing is forwarded.
        if (resultString.equals("")) {
            showToast("Scan failed!");
        } else {
            // Keep only the alphanumeric serial number that follows "SN:"
            if (resultString.indexOf("SN:") != -1) {
                // index defaults to the text length, so a serial that runs to the end is kept
                // whole. Example: "XX SN:AB12 rest" starts at 6, stops at the space at 10 and
                // yields "AB12".
                int index = resultString.length();
                for (int i = resultString.indexOf("SN:") + 3; i < resultString.length(); i++) {
                    if (!Character.isDigit(resultString.charAt(i)) && !Character.isLetter(resultString.charAt(i))) {
                        index = i;
                        break;
                    }
                }
                resultString = resultString.substring(resultString.indexOf("SN:") + 3, index);
            }
            // Text without "SN:" reaches customSn unchanged.
            resultString = AlarmBoxHelper.customSn(resultString);
            gotoEdit(resultString);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that gotoEdit uses, so only EditActivity's result is handled
        // here.
        if(requestCode == 100){
            if(resultCode == 40004){
                setResult(40004);
                finish();
            }
        }
    }

    private void gotoEdit(String result) {
        Intent intent = new Intent(this, EditActivity.class);
        // The launching intent's extras are carried through, with "result" added and
        // "fromAlarmBox" written as a boolean that defaults to false when absent.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("result", result);
        bundle.putBoolean("fromAlarmBox", getIntent().getBooleanExtra("fromAlarmBox", false));
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 100);
    }
}
