/*
 * Offers the ways to add a door device and forwards the result of whichever flow the user picks
 * back to its own caller. Smart config, P2P and IP open DoorDeviceDetailActivity in add mode, and
 * soft AP opens DeviceSoftAPActivity; all four use request 146. The title-bar scan button first
 * asks for the camera permission and then opens CaptureActivity with request 121. onActivityResult
 * maps the returned codes to a result for this screen and finishes. Device initialisation is
 * launched without a result.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.devicesoftap.DeviceSoftAPActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.CmobDialog;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DoorDeviceConnectTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_connect_type);
        initData();
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are independent ifs, so more than one can match and the last setResult wins. For
        // example, a scan returning RESULT_OK first sets RESULT_OK, then the 121 branch replaces
        // it with 121 and the data.
        if (resultCode == 100) {
            setResult(100, data);
            finish();            
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // Any outcome of the scan request, including a cancel, is passed on as 121 with its data.
        if (requestCode == 121) {
            setResult(121, data);
            finish();
        }
        // A 200 from the add flows (request 146) is passed on as 100, the same code the first
        // branch forwards.
        if (resultCode == 200 && requestCode == 146) {
            setResult(100, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initData() {
        
    }
    
    private void initUI() {
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(this);
        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(this);
        TextView title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText(getResources().getString(R.string.dev_add_device));
        View viewSmartConfig = findViewById(R.id.door_device_connect_type_smart_cinfig);
        viewSmartConfig.setOnClickListener(this);
        View softAp = findViewById(R.id.door_type_soft_ap_config);
        softAp.setOnClickListener(this);
        View viewP2P= findViewById(R.id.door_device_connect_type_p2p);
        viewP2P.setOnClickListener(this);
        View viewIP = findViewById(R.id.door_device_connect_type_ip);
        viewIP.setOnClickListener(this);
        TextView initDevice = (TextView)findViewById(R.id.door_device_connect_type_init_device);
        initDevice.setOnClickListener(this);
        // The tip dialog appears on every onCreate, including after the activity is recreated.
        showTipDialog();
    }
    
    private void showTipDialog() {
        // The dialog is shown first and only then given its content, hidden title and single OK
        // button.
        CmobDialog cmobDialog = new CmobDialog(this, null);
        cmobDialog.show();
        cmobDialog.setContent(R.string.add_devices_tips);
        cmobDialog.setTitleVisiable(false);
        cmobDialog.setDialogWithOnlyOkBtn();
    }
    
    private void goToScanDevices() {
        // Only onGuarantee acts. Closing or denying the request leaves the user on this screen
        // with nothing started.
        HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onClose()
            {
            }
            
            @Override
            public void onFinish()
            {
            }
            
            @Override
            public void onDeny(String permission, int position)
            {
            }
            
            @Override
            public void onGuarantee(String permission, int position)
            {
                Intent intent = new Intent();
                intent.setClass(DoorDeviceConnectTypeActivity.this, CaptureActivity.class);
                intent.putExtra("type", "deviceScan");
                // The scanner's result comes back through onActivityResult under request 121.
                intent.putExtra("scanModuleType", 1);
                startActivityForResult(intent, 121);
            }
        });
    }
    
    public void gotoWIFIDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        // The smart-config, P2P and IP pages differ only in this deviceType value (5, 0 and 3).
        intent.putExtra("deviceType", 5);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }
    
    private void goToSoftAP() {
        Intent intent = new Intent();
        // Soft AP shares request 146, so its 200 result is mapped to 100 just like the detail
        // pages.
        intent.putExtra("module", "DOOR");
        intent.setClass(this, DeviceSoftAPActivity.class);
        startActivityForResult(intent, 146);
    }
    
    public void gotoP2PDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 0);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void gotoIPDeviceDetailPage() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 3);
        intent.setClass(this, DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.title_left_image:
            finish();
            break;
            
        case R.id.title_right_image:
            goToScanDevices();
            break;
            
        case R.id.door_device_connect_type_smart_cinfig:
            gotoWIFIDeviceDetailPage();
            break;
            
        case R.id.door_type_soft_ap_config:
            goToSoftAP();
            break;
            
        case R.id.door_device_connect_type_p2p:
            gotoP2PDeviceDetailPage();
            break;
            
        case R.id.door_device_connect_type_ip:
            gotoIPDeviceDetailPage();
            break;
            
        case R.id.door_device_connect_type_init_device:
            // Started without a result, so this flow never reaches onActivityResult and this
            // screen stays open underneath it.
            startActivity(new Intent(this, SelectDevTypeActivity.class));
            break;
            
        default:
            break;
        }
    }
}
