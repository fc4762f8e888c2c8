/*
 * Shows the state of each hard disk on a device. onCreate reads a device id and an
 * SDK_HARDDISK_STATE from the launching intent. It then sets the device name as the title and
 * inflates one row per disk with its number, status, free space and total space. Nothing is
 * fetched from the device here; the screen shows only the disk data passed in.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.Locale;

public class DiskStateActivity extends BaseActivity{

    private LinearLayout mParentLayout;
    private LayoutInflater mInflater;
    private SDK_HARDDISK_STATE mDiskInfo;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disk_state);
        mInflater = LayoutInflater.from(this);
        initData();
        initUI();
    }

    @Override
    protected void onDestroy() {
        if (mParentLayout != null) {
            mParentLayout = null;
        }
        System.gc();
        super.onDestroy();
    }

    private void initData () {
        // Uses -1 when the extra is missing. Ids below the offset go to DeviceManager, and if no
        // device matches, mDevice stays null and the title is left empty.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        // ids from this offset on belong to devices stored in the database
        if(deviceId >= 1000000){
            // For example, id 1000005 becomes 5 and is looked up in the "default" device table.
            deviceId = deviceId - 1000000;
            DeviceEntity deviceEntity = DeviceDao.getInstance(this, "default").getDeviceById(deviceId);
            if(deviceEntity != null) {
                mDevice = deviceEntity.toDevice();
            }
        } else {
            mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        }
        // The disk state must arrive as a Serializable extra, because initUI reads its disk count
        // and entries to build every row.
        mDiskInfo = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
    }

    private void initUI() {
        TextView title_center = (TextView) findViewById(R.id.title_center);
        String deviceName = "";
        if (mDevice == null) {
            deviceName = "";
        } else {
            deviceName = mDevice.getDeviceName();
        }
        title_center.setText(deviceName);

        ImageView btnBack = (ImageView) findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mParentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent);
        String[] diskStatus = this.getResources().getStringArray(R.array.hdd_report_disk_status);

        // Adds one row for each of the first dwDiskNum entries of stDisks, in array order.
        for (int i = 0; i < mDiskInfo.dwDiskNum; i ++) {
            // The row is inflated without a parent; it is attached by addView at the end of the
            // loop.
            View view = mInflater.inflate(R.layout.disk_state_item, null);

            TextView diskName = (TextView) view.findViewById(R.id.disk_item_name_value);
            // bDiskNum is zero-based and shown one-based with two digits, so disk 0 is labelled
            // with the disk text followed by "01".
            diskName.setText(String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", mDiskInfo.stDisks[i].bDiskNum + 1));

            TextView disk_item_status_value = (TextView) view.findViewById(R.id.disk_item_status_value);
            // Only the low four bits of dwStatus select the text, giving an index from 0 to 15.
            // For example, 0x21 shows entry 1.
            disk_item_status_value.setText(diskStatus[mDiskInfo.stDisks[i].dwStatus & 0x0f]);

            String strFreeSpace;
            TextView disk_item_free_value = (TextView) view.findViewById(R.id.disk_item_free_value);
            // Space is in megabytes. Integer division is above zero only from 1024 up, and then
            // gigabytes are shown with two decimals. For example, 1536 gives "1.50 G" and 512
            // gives "512 M".
            if(mDiskInfo.stDisks[i].dwFreeSpace/1024 > 0){
                strFreeSpace = String.format(Locale.US, "%.2f",mDiskInfo.stDisks[i].dwFreeSpace/1024.f) + " G";
            }
            else{
                strFreeSpace = mDiskInfo.stDisks[i].dwFreeSpace + " M";
            }
            disk_item_free_value.setText(strFreeSpace);

            String strTotalSpace;
            TextView disk_item_total_value = (TextView) view.findViewById(R.id.disk_item_total_value);

            // Uses the same megabyte-to-gigabyte rule for the disk's total volume.
            if(mDiskInfo.stDisks[i].dwVolume/1024 > 0){
                strTotalSpace = String.format(Locale.US, "%.2f",mDiskInfo.stDisks[i].dwVolume/1024.f) + " G";
            }
            else{
                strTotalSpace = mDiskInfo.stDisks[i].dwVolume + " M";
            }
            disk_item_total_value.setText(strTotalSpace);

            mParentLayout.addView(view);
        }
    }

}
