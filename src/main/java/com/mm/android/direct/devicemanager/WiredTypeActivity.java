/*
 * Start screen for adding a wired device. Four choices each open DeviceDetailActivity with type
 * "add" and deviceType 0, 1, 2 or 3. Its result is passed back: 101 with its extras copied, or
 * RESULT_OK, and either result closes this screen. Any other result leaves it open.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * 有线接入方式首页页面
 * 
 */
public class WiredTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_wired_layout);
        initTitle();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 101 result is forwarded with a copy of the detail screen's extras, so the caller of
        // this screen receives them.
        if( resultCode == 101 ){
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(101, intent);
            finish();
        }else if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initTitle() {
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(this);

        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setVisibility(View.INVISIBLE);

        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(getResources().getString(R.string.dev_add_device));
    }

    private void initView() {
        // Each of the four views shares the same listener; onClick tells them apart by view ID.
        View p2pView = findViewById(R.id.device_type_p2p);
        p2pView.setOnClickListener(this);
        View quickDDNSView = findViewById(R.id.device_type_quick_ddns);
        quickDDNSView.setOnClickListener(this);
        View dahuaDDNSView = findViewById(R.id.device_type_dahua_ddns);
        dahuaDDNSView.setOnClickListener(this);
        View iPView = findViewById(R.id.device_type_ip);
        iPView.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent();
        // A fresh Intent is built on each click, so extras never carry over from an earlier
        // choice.
        switch (arg0.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.device_type_p2p:
                intent.putExtra("deviceType", 0);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_quick_ddns:
                intent.putExtra("deviceType", 1);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_dahua_ddns:
                intent.putExtra("deviceType", 2);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_ip:
                intent.putExtra("deviceType", 3);
                goToDeviceDetail(intent);
                break;
        }
    }

    /**
     * Request code 0 is not checked; onActivityResult acts only on the result code. The slide
     * animation replaces the default transition.
     */
    private void goToDeviceDetail(Intent intent) {
        intent.putExtra("type", "add");
        intent.setClass(this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

}
