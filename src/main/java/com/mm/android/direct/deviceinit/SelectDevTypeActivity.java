/*
 * Lets the user choose between wired and wireless setup, with a third soft-AP option shown only
 * when the screen is opened with fromAlarmBox set. The wired and wireless images work as mutually
 * exclusive toggles whose state lives in each view's selected flag. Next reads those flags and
 * opens WifiCaptureActivity with isWifi set to match, and the AP option opens it with isAP set
 * instead. Every launch first asks for the camera permission, but the capture screen opens whether
 * it is granted or denied. fromAlarmBox is forwarded with every launch, and result code 40004 from
 * a child is passed up and ends this screen.
 */
package com.mm.android.direct.deviceinit;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SelectDevTypeActivity extends BaseActivity {

    /**
     * The choice lives in their selected flags; at most one is selected at a time, and neither is
     * selected when the screen opens.
     */
    private ImageView wired, wifi;
    private TextView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_type);
        // 设置输入方式
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
        // INVISIBLE hides the right title button but keeps its space in the title bar.
        rightBtn.setVisibility(View.INVISIBLE);
        titleCenter.setText(getResources().getString(R.string.device_connection_type));
        leftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        // In alarm-box mode the AP row is shown and both type images are swapped for their box
        // variants; otherwise the AP row is removed from the layout entirely.
        boolean fromAlarmBox = getIntent().getBooleanExtra("fromAlarmBox", false);
        if (fromAlarmBox) {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.device_init_type_wifi)).setImageResource(R.drawable.box_devicetype_body_wireless_n_body_wireless);
            ((ImageView)findViewById(R.id.device_init_type_wired)).setImageResource(R.drawable.box_devicetype_body_wireless_n_body_wired);
        } else {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.GONE);
        }
        wired = (ImageView) findViewById(R.id.device_init_type_wired);
        // This listener reads wifi, which is assigned only after the listener is built; that works
        // because clicks are delivered after onCreate has returned.
        wired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping flips this choice and always clears the other one, so tapping wired
                // twice leaves nothing selected.
                if (wired.isSelected()) {
                    wired.setSelected(false);
                    wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wired_n));
                } else {
                    wired.setSelected(true);
                    wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wired_h));
                }
                wifi.setSelected(false);
                wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wireless_n));
            }
        });
        wifi = (ImageView) findViewById(R.id.device_init_type_wifi);
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mirrors the wired toggle: flips wifi, clears wired, and sets both images to
                // match their flags.
                if (wifi.isSelected()) {
                    wifi.setSelected(false);
                    wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wireless_n));
                } else {
                    wifi.setSelected(true);
                    wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wireless_h));
                }
                wired.setSelected(false);
                wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wired_n));
            }
        });
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Wireless is checked first, but the toggles never leave both selected; with
                // neither selected the tap does nothing.
                if (wifi.isSelected()) {
                    // goWifi only starts the permission prompt and returns, so the selection is
                    // cleared at once and the screen shows no choice when the user comes back.
                    goWifi();
                    wifi.setSelected(false);
                    wifi.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wireless_n));
                } else {
                    if (wired.isSelected()) {
                        goWired();
                        wired.setSelected(false);
                        wired.setImageDrawable(getResources().getDrawable(R.drawable.devicetype_body_wireless_n_body_wired_n));
                    }
                }
            }
        });
        findViewById(R.id.device_init_type_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Denial and grant both launch the same capture screen with isAP true, so the
                // permission answer never blocks the AP path.
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                        Bundle bundle = new Bundle();
                        // Only isAP and fromAlarmBox are put in this bundle; isWifi is not set.
                        bundle.putBoolean("isAP", true);
                        bundle.putBoolean("fromAlarmBox",
                                getIntent().getBooleanExtra("fromAlarmBox", false));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isAP", true);
                        bundle.putBoolean("fromAlarmBox",
                                getIntent().getBooleanExtra("fromAlarmBox", false));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }
                });
            }
        });
    }

    /**
     * Opens WifiCaptureActivity with isWifi true once the camera prompt resolves. onDeny and
     * onGuarantee build identical intents, so a change to one must be copied to the other.
     */
    private void goWifi() {
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permission, int position) {
                Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isWifi", true);
                bundle.putBoolean("fromAlarmBox",
                        getIntent().getBooleanExtra("fromAlarmBox", false));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onGuarantee(String permission, int position) {
                Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isWifi", true);
                bundle.putBoolean("fromAlarmBox",
                        getIntent().getBooleanExtra("fromAlarmBox", false));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Differs from goWifi only in putting isWifi as false; closing the prompt without an answer
     * launches nothing.
     */
    private void goWired() {
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permission, int position) {
                Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isWifi", false);
                bundle.putBoolean("fromAlarmBox",
                        getIntent().getBooleanExtra("fromAlarmBox", false));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onGuarantee(String permission, int position) {
                Intent intent = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isWifi", false);
                bundle.putBoolean("fromAlarmBox",
                        getIntent().getBooleanExtra("fromAlarmBox", false));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child uses request code 100, so a 40004 from any of them is copied to this
        // screen's result and the screen closes, passing the result on to its own caller.
        if (requestCode == 100 && resultCode == 40004) {
            setResult(40004);
            finish();
        }
    }
}
