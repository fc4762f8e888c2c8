/*
 * Lets the user pick how to add a device and sends them to the matching screen. Creation reads
 * DDNS login flags from the "dss_config" preferences once, decides whether to show the saved DDNS
 * name, wires every click listener and shows a tip dialog. Four image tiles (wifi, wired, init,
 * cloud) act as a single-choice group whose state lives only in each view's selected flag, and the
 * Next button opens the screen for whichever tile is selected. List rows and the title scan button
 * open detail, DDNS or scanner screens, and onActivityResult passes successful child results up to
 * this activity's caller and closes it.
 */
package com.mm.android.direct.devicemanager;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for both DDNS manager entries; onActivityResult has no branch for it, so its
     * results are handled like any other request code there.
     */
    private static final int REQUEST_LOGIN_DDNS = 102;

    /**
     * Both flags are cached from "ddnsLogined" (default true) and "ddnsAutoLogin" (default false)
     * at creation and read again in onClick, so a login change made elsewhere only shows after
     * this activity is recreated.
     */
    private boolean mIsLogin;
    private boolean mAutoLogin;

    /**
     * The four tiles keep their selection only in View.setSelected, with "_n" drawables when
     * unselected and "_h" when selected; the helper methods at the end keep flag and drawable in
     * step.
     */
    private ImageView wifi;

    private ImageView wired;

    private ImageView init;

    private ImageView cloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_type_list_layout);

        getViewElement();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child closes this screen and reports RESULT_OK upward, whatever the
        // request code (scanner 121, detail 0, Wi-Fi or wired 88, DDNS 102); only the scanner
        // result adds extras.
        if (resultCode == RESULT_OK) {
            Intent deviceScanIntent= new Intent();
            if (requestCode == 121){
                // DeviceScanNum is the number of ids CaptureActivity imported. For example, three
                // ids gives 3. If the list is empty, the result goes back with no scan extras.
                List<Integer> deviceIds = data.getIntegerArrayListExtra("deviceIds");
                if (!deviceIds.isEmpty()) {
                    deviceScanIntent.putExtra("DeviceScan", true);
                    deviceScanIntent.putExtra("DeviceScanNum", deviceIds.size());
                }
            }
            setResult(resultCode, deviceScanIntent);
            finish();
        } else if (resultCode == 101) {
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(101, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet;
        // The back key goes through exit() so the caller gets RESULT_CANCELED and the slide-back
        // animation plays, the same as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            bRet = false;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    private void getViewElement() {
        initTitle();
        TextView ddnsName = (TextView) findViewById(R.id.device_import_DDNSName);
        // Mode 0 is MODE_PRIVATE; this is the same file InstaonLogOutActivity writes on logout.
        SharedPreferences settings = getSharedPreferences("dss_config", 0);
        mAutoLogin = settings.getBoolean("ddnsAutoLogin", false);
        mIsLogin = settings.getBoolean("ddnsLogined", true);
        String name = settings.getString("ddnsName", "");
        // The label is hidden when the saved name is blank or when the user is neither logged in
        // nor set to auto-login. For example, name "x" with ddnsLogined false and ddnsAutoLogin
        // false hides it, while a missing ddnsLogined (default true) with name "x" shows it.
        if (name.trim().length() == 0 || (!mIsLogin && !mAutoLogin)) {
            ddnsName.setVisibility(View.GONE);
        } else {
            ddnsName.setVisibility(View.VISIBLE);
            ddnsName.setText(name);
        }

        View initView = findViewById(R.id.device_type_init);
        initView.setOnClickListener(this);
        View p2pView = findViewById(R.id.device_type_p2p);
        p2pView.setOnClickListener(this);
        View quickDDNSView = findViewById(R.id.device_type_quick_ddns);
        quickDDNSView.setOnClickListener(this);
        View dahuaDDNSView = findViewById(R.id.device_type_dahua_ddns);
        dahuaDDNSView.setOnClickListener(this);
        View iPView = findViewById(R.id.device_type_ip);
        iPView.setOnClickListener(this);
        View smartConfigView = findViewById(R.id.device_type_smart_config);
        smartConfigView.setOnClickListener(this);
        View importCloudView = findViewById(R.id.device_type_import_cloud);
        importCloudView.setOnClickListener(this);
        // The OEM flag is compared as the string "true"; any other value keeps the row visible.
        if (OEMConfig.instance().getIsOSVersion().equals("true")) {
            dahuaDDNSView.setVisibility(View.GONE);
        }

        View ddns_device = findViewById(R.id.ddns_device);
        ddns_device.setOnClickListener(this);

        wifi = (ImageView) findViewById(R.id.wifi_add);
        wired = (ImageView) findViewById(R.id.wired_add);
        init = (ImageView) findViewById(R.id.init_device);
        cloud = (ImageView) findViewById(R.id.cloud_add);
        View next = findViewById(R.id.next);

        // Every tile starts unselected, so Next does nothing until one is tapped.
        wifi.setSelected(false);
        wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));
        wired.setSelected(false);
        wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));
        init.setSelected(false);
        init.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_n));
        cloud.setSelected(false);
        cloud.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
        wifi.setOnClickListener(this);
        wired.setOnClickListener(this);
        init.setOnClickListener(this);
        cloud.setOnClickListener(this);
        next.setOnClickListener(this);
        // Runs from onCreate, so the tip appears each time this activity is created.
        showTipDialog();
    }
    //显示弹窗

    private void showTipDialog() {
        // No listener is passed, so nothing in this class reacts to the OK button. show() is
        // called before the content and buttons are set, the same order the logout screen uses.
        CmobDialog cmobDialog = new CmobDialog(this, null);
        cmobDialog.show();
        cmobDialog.setContent(R.string.add_devices_tips);
        cmobDialog.setDialogWithOnlyOkBtn();
        cmobDialog.setTitleVisiable(false);
        cmobDialog.setTitleIconVisible(false);
    }

    private void initTitle() {
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(this);

        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setVisibility(View.VISIBLE);
        title_right.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        title_right.setOnClickListener(this);

        TextView center_text = (TextView) findViewById(R.id.title_center);
        center_text.setText(R.string.dev_add_device);

    }

    private void exit() {
        setResult(RESULT_CANCELED);
        finish();
        // Called after finish() so this close uses the slide-back animation pair.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void goToScanDevices(final Intent intent) {
        // The scanner only opens once CAMERA is granted; on deny or close the callbacks do nothing
        // and the user stays on this screen.
        HiPermission.create(DeviceTypeActivity.this)
                .checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        intent.setClass(DeviceTypeActivity.this, CaptureActivity.class);
                        intent.putExtra("type", "deviceScan");
                        intent.putExtra("scanModuleType", 0);
                        // Request code 121 is the one onActivityResult checks to read the scanned
                        // id list.
                        startActivityForResult(intent, 121);
                    }
                });
    }

    private void goToDeviceDetail(final Intent intent) {
        intent.putExtra("type", "add");
        intent.setClass(DeviceTypeActivity.this, DeviceDetailActivity.class);
        // Request code 0 has no special branch, so a RESULT_OK from the detail screen closes this
        // one as well.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();

        switch (id) {
            case R.id.title_left_image:
                exit();
                break;

            case R.id.title_right_image:
                goToScanDevices(intent);
                break;

            case R.id.next:
                // isFastDoubleClick drops quick repeated taps so Next cannot launch a target
                // twice. The tiles are checked in this order, but the tile handlers keep at most
                // one selected; with none selected Next does nothing.
                if (!UIUtility.isFastDoubleClick()) {
                    if (wifi.isSelected()) {

                        startActivityForResult(new Intent(this, WifiTypeActivity.class), 88);
                        // The tile is cleared after launching so that returning to this screen
                        // shows no selection and a second Next tap does nothing.
                        wifi.setSelected(false);
                        wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));

                    } else if (wired.isSelected()) {

                        startActivityForResult(new Intent(this, WiredTypeActivity.class), 88);
                        wired.setSelected(false);
                        wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));

                    } else if (init.isSelected()) {

                        // Started without a request code, so a result from the init screen never
                        // reaches onActivityResult and this screen stays open.
                        startActivity(new Intent(this, SelectDevTypeActivity.class));
                        init.setSelected(false);
                        init.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_n));
                    } else if (cloud.isSelected()) {

                        SharedPreferences settings = getSharedPreferences("dss_config", 0);
                        // The Instaon login flag picks the screen: logged in opens the logout
                        // screen, otherwise the Instaon type screen. InstaonLogOutActivity clears
                        // this flag on logout, so afterwards this tile leads to
                        // InstaonTypeActivity.
                        boolean islogin = settings.getBoolean(InstaonTypeActivity.InstaonLogin, false);

                        if (islogin) {
                            startActivity(new Intent(this, InstaonLogOutActivity.class));
                            cloud.setSelected(false);
                            cloud.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
                        } else {

                            startActivity(new Intent(this, InstaonTypeActivity.class));
                            cloud.setSelected(false);
                            cloud.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
                        }
                    }
                }
                break;
            case R.id.wifi_device:
                startActivityForResult(new Intent(this, WifiTypeActivity.class), 88);

                break;
            case R.id.wifi_add:

                // Each tile tap toggles its own state and clears the other three. With wifi
                // unselected, wifiSelected(false) selects it and the true calls deselect the rest;
                // a second tap passes true and clears wifi, leaving nothing selected.
                wifiSelected(wifi.isSelected());
                wiredSelected(true);
                cloudSelected(true);
                initSelected(true);
                break;

            case R.id.wired_device:
                startActivityForResult(new Intent(this, WiredTypeActivity.class), 88);

                break;

            case R.id.wired_add:

                wiredSelected(wired.isSelected());
                wifiSelected(true);
                cloudSelected(true);
                initSelected(true);

                break;
            case R.id.cloud_add:

                cloudSelected(cloud.isSelected());
                initSelected(true);
                wiredSelected(true);
                wifiSelected(true);

                break;
            case R.id.ddns_device:
                // Uses the flags cached at creation; if either is true the DDNS manager opens with
                // "accountManger" set.
                if (mAutoLogin || mIsLogin) {
                    intent.putExtra("accountManger", true);
                }
                intent.setClass(this, DDNSManagerActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_DDNS);
                break;
            case R.id.init_device:

                initSelected(init.isSelected());
                wifiSelected(true);
                cloudSelected(true);
                wiredSelected(true);

                break;
            case R.id.device_type_init:
            	startActivity(new Intent(this, SelectDevTypeActivity.class));
                break;
            case R.id.device_type_p2p:
                // Each row passes its own deviceType code, and goToDeviceDetail adds type "add"
                // and opens the detail screen.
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
            case R.id.device_type_smart_config:
                intent.putExtra("deviceType", 5);
                goToDeviceDetail(intent);
                break;
            case R.id.device_type_import_cloud:
                if (mAutoLogin || mIsLogin) {
                    intent.putExtra("accountManger", true);
                }
                intent.setClass(this, DDNSManagerActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_DDNS);
                break;
        }

    }

    /**
     * The argument is the tile's current state, not the wanted one: true clears the tile and shows
     * the "_n" drawable, false selects it and shows the "_h" drawable. The three helpers below
     * follow the same rule for their own tile.
     */
    private void cloudSelected(boolean isSelected) {
        if (isSelected) {
            cloud.setSelected(false);
            cloud.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_n));
        } else {
            cloud.setSelected(true);
            cloud.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cloud_h));
        }
    }

    private void initSelected(boolean isSelected) {
        if (isSelected) {
            init.setSelected(false);
            init.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_n));
        } else {
            init.setSelected(true);
            init.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_lnitialization_h));
        }
    }

    private void wiredSelected(boolean isSelected) {
        if (isSelected) {
            wired.setSelected(false);
            wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_n));
        } else {
            wired.setSelected(true);
            wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_cable_h));
        }
    }

    private void wifiSelected(boolean isSelected) {
        if (isSelected) {
            wifi.setSelected(false);
            wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n));
        } else {
            wifi.setSelected(true);
            wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_h));
        }
    }
}
