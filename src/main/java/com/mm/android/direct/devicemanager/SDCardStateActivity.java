/*
 * Shows the used and free SD card space of one device and lets the user query it again or format
 * the card. The device ID and the starting sizes come from intent extras. Refresh and format each
 * start an async task with this activity as listener, and the matching callbacks hide the progress
 * dialog shown before the task. Sizes are held as ints and divided by 1024 to be shown in GB.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.remotedevice.FormatSDCardTask;
import com.mm.buss.remotedevice.QuerySDCardStateTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;

import java.util.Locale;

public class SDCardStateActivity extends BaseActivity implements View.OnClickListener,
        QuerySDCardStateTask.OnQuerySDCardListener, FormatSDCardTask.OnFormatSDCardListener {
    private int mDeviceID;
    private Device mDevice;
    private ImageView mTitleLeftBtn;
    private TextView mTitleCenterBtn;
    private TextView mUsedCapacity;
    private TextView mUnUseCapacity;
    private View mRefresh;
    private View mSDCardFormat;
    /**
     * Sizes in units where 1024 make one GB. They are replaced only by a query result that is
     * neither -1 nor 0.
     */
    private int mUsedSpace;
    private int mUnuseSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_sdcard_state);
        initData();
        initView();
    }

    private void initView() {
        initTitle();
        mRefresh = findViewById(R.id.device_sdcard_save_state);
        mUsedCapacity = (TextView) findViewById(R.id.device_sdcard_used_text);
        mUnUseCapacity = (TextView) findViewById(R.id.device_sdcard_unuse_text);
        mSDCardFormat = findViewById(R.id.device_sdcard_format);
        mRefresh.setOnClickListener(this);
        mSDCardFormat.setOnClickListener(this);
        setUseAndUnuseState();
    }

    private void initTitle() {
        mTitleLeftBtn = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleCenterBtn = (TextView) findViewById(R.id.title_center);
        mTitleCenterBtn.setVisibility(View.VISIBLE);
        mTitleCenterBtn.setText(R.string.dev_sdcard_state);
    }

    private void setUseAndUnuseState() {
        // For example, 1536 is shown as "1.50 GB". Locale.US keeps the dot as the decimal
        // separator whatever the device language.
        String mUsedSpaceText = String.format(Locale.US ,"%.2f", (float) mUsedSpace / 1024) + " GB";
        String mUnuseSpaceText = String.format(Locale.US, "%.2f", (float) mUnuseSpace / 1024) + " GB";
        mUsedCapacity.setText(mUsedSpaceText);
        mUnUseCapacity.setText(mUnuseSpaceText);
    }

    private void initData() {
        // Defaults to -1 when the extra is missing; both sizes default to 0, which shows "0.00
        // GB".
        mDeviceID = getIntent().getIntExtra("DeviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceID);
        mUsedSpace = getIntent().getIntExtra("UsedSpace", 0);
        mUnuseSpace = getIntent().getIntExtra("UnuseSpace", 0);
    }

    /**
     * The query result comes back through onQuerySDCardResult, which hides this dialog.
     */
    private void refrehSDCard() {
        showProgressDialog(R.string.common_msg_wait, false);
        QuerySDCardStateTask querySDCardStateTask = new QuerySDCardStateTask(mDevice, this);
        querySDCardStateTask.execute();
    }

    private void formatSDCard() {
    	// Confirmation that cannot be dismissed by tapping outside it. Confirm starts the format
    	// only when mDevice is non-null; otherwise nothing happens and no progress dialog is
    	// shown.
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.common_msg_title).setMessage(R.string.dev_sdcard_format_confirm).setCancelable(false)
		.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        if(mDevice!=null){
		            showProgressDialog(R.string.common_msg_wait, false);
		            FormatSDCardTask formatSDCardTask = new FormatSDCardTask(mDevice, SDCardStateActivity.this);
		            formatSDCardTask.execute();
		        }
			}
		}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
        
        CommonUtils.setAlertButtonCenter(builder.show(), 2);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.device_sdcard_save_state:
                refrehSDCard();
                break;
            case R.id.device_sdcard_format:
                formatSDCard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFormatSDResult(int result) {
        hindProgressDialog();
        if (result != 0) {
            showToast(ErrorHelper.getError(result,this));
        } else {
            showToast(R.string.dev_sdcard_format_success);
        }
    }

    @Override
    public void onQuerySDCardResult(int result, int usedSpace, int unuseSpace) {
        hindProgressDialog();
        // -1 means the query failed and 0 means there is no card. Any other value is taken as
        // success, and the returned sizes replace the shown ones.
        if (result == -1) {
            showToast(R.string.dev_sdcard_get_faile);
        } else if (result == 0) {
            showToast(R.string.dev_sdcard_nocard);
        } else {
            mUsedSpace = usedSpace;
            mUnuseSpace = unuseSpace;
            setUseAndUnuseState();
        }
    }
}
