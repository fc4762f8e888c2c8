/*
 * Confirms and performs logout from the Instaon cloud account. The logout button opens a
 * two-button confirmation dialog; OK runs saveLogOut, dismisses the dialog and closes the screen,
 * while Cancel only dismisses it. saveLogOut clears push data for each stored device, empties the
 * "default" device and channel tables and resets the login flags in the "dss_config" preferences.
 */
package com.mm.android.direct.devicemanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.db.PushManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.List;

public class InstaonLogOutActivity extends BaseActivity {

    /**
     * Created on the first logout tap and kept, so later taps reshow the same dialog instead of
     * building a new one.
     */
    private CmobDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logout_layout);

        initUI();
    }

    private void initUI() {
        View title = findViewById(android.support.v4.R.id.title);

        View back = title.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InstaonLogOutActivity.this.finish();
            }
        });

        TextView center_text = (TextView) title.findViewById(R.id.title_center);
        center_text.setText(R.string.ddns_logout);

        TextView logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds, shows and then configures the dialog; later taps only call
                // show() on the already configured instance.
                if (dialog == null) {
                    dialog = new CmobDialog(InstaonLogOutActivity.this, new CmobDialog.OnOkClickListener() {
                        @Override
                        public void OnOkClicked() {
                            saveLogOut();
                            dialog.dismiss();
                            InstaonLogOutActivity.this.finish();
                        }

                        @Override
                        public void OnCancelClicked() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setDialogWithTwoBtn();
                    dialog.setContent(R.string.logout_dialog);
                    dialog.setTitleIconVisible(false);
                    dialog.setTitleVisiable(false);
                } else {
                    dialog.show();
                }
            }
        });

    }

    private void saveLogOut() {

        // Push cleanup runs first because it needs the device list that deleteAll removes below.
        // Each device's push entry is deleted under its id plus 1000000, so id 7 becomes 1000007.
        List<DeviceEntity> entities = DeviceDao.getInstance(InstaonLogOutActivity.this
            , "default").getDeviceList();
        for(DeviceEntity entity : entities){
            PushMessageManager.instance(this).deleteMsgByDeviceId(entity.toDevice().getId());
            PushManager.instance().delPushByDeviceId(entity.getId() + 1000000);
        }
        DeviceDao deviceDao = DeviceDao.getInstance(InstaonLogOutActivity.this,
            "default");
        deviceDao.deleteAll();

        ChannelDao channelDao = ChannelDao.getInstance(InstaonLogOutActivity.this,
            "default");
        channelDao.deleteAll();
        
        SharedPreferences settings = getSharedPreferences("dss_config", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing both flags here is what DeviceTypeActivity reads on its next creation; commit()
        // writes synchronously, before the screen finishes.
        editor.putBoolean(InstaonTypeActivity.InstaonLogin, false);
        editor.putBoolean("ddnsAutoLogin", false);
        editor.commit();

    }
}
