/*
 * Start screen for adding a device over wifi. Both choices open DeviceDetailActivity with type
 * "add" and a deviceType extra. Its result is passed back: 101 with its extras copied, or
 * RESULT_OK. Any other result leaves this screen open.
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
 * Wifi接入方式首页页面
 * 
 */
public class WifiTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_wifi_layout);
        initTitle();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 101 result from the detail screen is forwarded with the same extras, so the caller of
        // this screen receives them, and this screen closes.
        if (resultCode == 101) {
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(101, intent);
            finish();
        } else if (resultCode == RESULT_OK) {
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
        View wifi_config = findViewById(R.id.wifi_config);
        wifi_config.setOnClickListener(this);
        View add_device = findViewById(R.id.add_device);
        add_device.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent();
        switch (arg0.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.wifi_config:
                // The deviceType values are passed to the detail screen unchanged. The add-device
                // choice sends 0 along with a "flag" extra set to true.
                intent.putExtra("deviceType", 5);
                goToDeviceDetail(intent);
                break;
            case R.id.add_device:
                intent.putExtra("deviceType", 0);
                intent.putExtra("flag",true);
                goToDeviceDetail(intent);
                break;
        }
    }

    /**
     * Request code 0 is not checked in onActivityResult, which acts only on the result code. The
     * slide animation replaces the default transition.
     */
    private void goToDeviceDetail(Intent intent) {
        intent.putExtra("type", "add");
        intent.setClass(this, DeviceDetailActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
}
