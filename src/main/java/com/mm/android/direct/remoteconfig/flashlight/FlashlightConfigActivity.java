/*
 * Lets the user switch a device's flashlight on or off and set its brightness, then save it.
 * onCreate finds the device from the intent id, takes the CFG_FLASH_LIGHT passed in or a fresh
 * one, and insertView paints the switch and the brightness from it. The switch flips bEnable in
 * place, and the brightness row goes through DelaySettingActivity. Save sends the object through
 * ConfigManager as the FlashLight config of channel 0, and the outcome comes back to
 * OnSetNewDevConfigResult.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

/**
 * Edits a device's flashlight config ("FlashLight" of channel 0): on/off and brightness, sent to
 * the device by the save button.
 */
public class FlashlightConfigActivity extends BaseActivity implements View.OnClickListener,
        ConfigManager.ConfigCallback {
    /**
     * Request code of the brightness picker; onActivityResult only reacts to this one.
     */
    private static final int OPENBRIGHTNESS = 101;

    private Device mDevice;
    /**
     * The config edited in place and sent on save. It is never null after onCreate, so insertView
     * and the switch need no check.
     */
    private CFG_FLASH_LIGHT mFlashLight;
    /**
     * True while a save is in flight, so repeated taps on save send one request;
     * OnSetNewDevConfigResult clears it.
     */
    private boolean mIsProgressing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.flashlight_config);
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        // ids from 1000000 up are offset ids of devices stored in the database
        if (deviceId >= 1000000) {
            DeviceEntity entity = DeviceDao.getInstance(this, "default").getDeviceById(deviceId - 1000000);
            if (entity != null) {
                mDevice = entity.toDevice();
            }
        } else {
            mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        }
        mFlashLight = (CFG_FLASH_LIGHT) getIntent().getSerializableExtra("flashLightInfo");
        // Without a config from the caller, a fresh one is edited, so the screen still opens and
        // can save.
        if (mFlashLight == null) {
            mFlashLight = new CFG_FLASH_LIGHT();
        }

        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_flashlight);
        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(this);
        findViewById(R.id.flashlight_enable_layout).setOnClickListener(this);
        findViewById(R.id.level_layout).setOnClickListener(this);
        insertView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with ConfigManager on each resume, so the save result comes
        // here.
        ConfigManager.instance().setCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void insertView() {
        findViewById(R.id.flashlight_enable_btn).setSelected(mFlashLight.bEnable);
        ((TextView) findViewById(R.id.level_text)).setText(String.valueOf(mFlashLight.nBrightness));
    }

    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                if (!mIsProgressing) {
                    mIsProgressing = true;
                    showProgressDialog(R.string.common_msg_save_cfg, false);
                    // Sent as the FlashLight config of channel 0; the reply comes to
                    // OnSetNewDevConfigResult.
                    ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, "FlashLight", mFlashLight);
                }
                break;
            case R.id.flashlight_enable_layout:
                mFlashLight.bEnable = !mFlashLight.bEnable;
                insertView();
                break;
            case R.id.level_layout:
                Intent intent = new Intent();
                intent.setClass(this, DelaySettingActivity.class);
                // The brightness picker reuses the delay screen: the brightness goes in as delay,
                // with a range of 0 to 100, and comes back under the same key.
                intent.putExtra("delay", mFlashLight.nBrightness);
                intent.putExtra("min", 0);
                intent.putExtra("max", 100);
                intent.putExtra("configTitle", getString(R.string.remote_brightness));
                startActivityForResult(intent, OPENBRIGHTNESS);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPENBRIGHTNESS && resultCode == RESULT_OK && data != null) {
            // A missing extra keeps the current brightness.
            mFlashLight.nBrightness = data.getIntExtra("delay", mFlashLight.nBrightness);
            insertView();
        }
    }

    @Override
    public void OnSetNewDevConfigResult(int result) {
        hindProgressDialog();
        // Cleared on every result so save can be tried again; one error code puts the
        // no-permission message before the general save error.
        mIsProgressing = false;
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
    }

    /**
     * This screen asks for no config or query, so these results need nothing done.
     */
    @Override
    public void onGetNewDevConfigResult(int result, int channel, Object config) {
    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int channel, Object info) {
    }

    @Override
    public void OnQueryIOControlResult(int result, int channel, Object info) {
    }
}
