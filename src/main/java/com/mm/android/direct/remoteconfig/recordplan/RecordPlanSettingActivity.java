/*
 * Lets the user edit the record periods of one channel's plan, one weekday at a time, and save the
 * whole week. initData takes a copy of the plan from the intent, and initUIView builds a weekday
 * spinner and one period row per time section. showDay copies the chosen day into the rows.
 * readDay checks every row and writes the rows back into the plan; it runs before another day is
 * shown and before save, and a failure keeps the current day. The saved plan goes back to the
 * caller only after the device reports success.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the periods of one day of a channel's record plan ("time", a CFG_RECORD_INFO) and saves
 * the plan to the device; on success it returns RESULT_OK with the saved plan under "time".
 * A period is "HH:mm:ss" to "HH:mm:ss" with the record types it records (mask bits 0, 1 and 2).
 */
public class RecordPlanSettingActivity extends BaseActivity implements SetRecordPlanTask.OnSetRecordPlanResultListener {
    /**
     * Must match the whole text: one or two hour digits, then two digits each for minutes and
     * seconds; parseTime checks the ranges afterwards.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2}):(\\d{2})");
    /** The check box of each record type, indexed by its mask bit. */
    private static final int[] TYPE_BOXES = {R.id.period_normal, R.id.period_motion, R.id.period_alarm};

    /**
     * One inflated row per time section of a day, in section order; row i always shows and fills
     * stuTimeSection[mDay][i].
     */
    private final List<View> mPeriodViews = new ArrayList<View>();
    private Spinner mDaySpinner;
    private Device mDevice;
    private int mChannel;
    private CFG_RECORD_INFO mPlan;
    /**
     * Index of the weekday shown, in spinner order; it is also the first index into
     * stuTimeSection.
     */
    private int mDay;
    /**
     * Set while a save is in flight so another tap sends nothing; OnSetRecordPlanResult clears it.
     */
    private boolean mIsSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.record_plan_setting);
        initData();
        initUIView();
        showDay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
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
        // Channel whose plan is saved, 0 when the extra is missing.
        mChannel = getIntent().getIntExtra("channelNum", 0);
        // A copy, so leaving without saving keeps the caller's plan as it was.
        mPlan = CloneUtils.clone((CFG_RECORD_INFO) getIntent().getSerializableExtra("time"));
        if (mPlan == null) {
            mPlan = new CFG_RECORD_INFO();
        }
    }

    private void initUIView() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mDaySpinner = (Spinner) findViewById(R.id.record_plan_day);
        ArrayAdapter<String> days = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.week_short));
        days.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDaySpinner.setAdapter(days);
        mDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The shown day's edits are kept before another day is shown; a wrong period
                // keeps the day.
                if (position != mDay) {
                    // The day being left must pass readDay first. Otherwise the spinner goes back
                    // to mDay, and that selection, equal to mDay, triggers nothing further.
                    if (readDay()) {
                        mDay = position;
                        showDay();
                    } else {
                        mDaySpinner.setSelection(mDay);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout periods = (LinearLayout) findViewById(R.id.record_plan_periods);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The row count comes from day 0, so every day must hold at least that many sections for
        // showDay and readDay.
        for (int i = 0; i < mPlan.stuTimeSection[0].length; i++) {
            View period = inflater.inflate(R.layout.record_plan_period_item, periods, false);
            periods.addView(period);
            mPeriodViews.add(period);
        }
    }

    private void showDay() {
        for (int i = 0; i < mPeriodViews.size(); i++) {
            View period = mPeriodViews.get(i);
            CFG_TIME_SECTION section = mPlan.stuTimeSection[mDay][i];
            ((EditText) period.findViewById(R.id.period_begin)).setText(String.format(Locale.US, "%02d:%02d:%02d",
                    section.nBeginHour, section.nBeginMin, section.nBeginSec));
            ((EditText) period.findViewById(R.id.period_end)).setText(String.format(Locale.US, "%02d:%02d:%02d",
                    section.nEndHour, section.nEndMin, section.nEndSec));
            // Box type is checked when bit type of the mask is set; a mask of 5 checks the first
            // and third boxes.
            for (int type = 0; type < TYPE_BOXES.length; type++) {
                ((CheckBox) period.findViewById(TYPE_BOXES[type])).setChecked((section.dwRecordMask & (1 << type)) != 0);
            }
        }
    }

    /**
     * Writes the shown periods into the day of the plan. Returns false, marking the period, when
     * a time is not HH:mm:ss of a day or a period ends before it begins.
     */
    private boolean readDay() {
        // Every row is parsed before any is written, so a wrong row leaves the plan's day
        // unchanged.
        int[][] times = new int[mPeriodViews.size()][];
        for (int i = 0; i < mPeriodViews.size(); i++) {
            EditText begin = (EditText) mPeriodViews.get(i).findViewById(R.id.period_begin);
            EditText end = (EditText) mPeriodViews.get(i).findViewById(R.id.period_end);
            int[] b = parseTime(begin.getText().toString().trim());
            int[] e = parseTime(end.getText().toString().trim());
            // Equal begin and end pass; only a begin later than the end fails, e.g. 09:00:00 to
            // 08:00:00 compares 32400 with 28800.
            if (b == null || e == null || seconds(b) > seconds(e)) {
                // The begin field is marked when it is unreadable or the order is wrong, and the
                // end field only when begin reads and end does not. The message carries the
                // 1-based row number.
                EditText wrong = b == null || e != null ? begin : end;
                wrong.setError(getString(R.string.remote_period_error, i + 1));
                wrong.requestFocus();
                return false;
            }
            times[i] = new int[] {b[0], b[1], b[2], e[0], e[1], e[2]};
        }
        for (int i = 0; i < mPeriodViews.size(); i++) {
            CFG_TIME_SECTION section = mPlan.stuTimeSection[mDay][i];
            section.nBeginHour = times[i][0];
            section.nBeginMin = times[i][1];
            section.nBeginSec = times[i][2];
            section.nEndHour = times[i][3];
            section.nEndMin = times[i][4];
            section.nEndSec = times[i][5];
            for (int type = 0; type < TYPE_BOXES.length; type++) {
                boolean checked = ((CheckBox) mPeriodViews.get(i).findViewById(TYPE_BOXES[type])).isChecked();
                // Only the three type bits change and all other mask bits are kept: a mask of 8
                // with the first and third boxes checked becomes 13.
                section.dwRecordMask = checked ? section.dwRecordMask | (1 << type) : section.dwRecordMask & ~(1 << type);
            }
        }
        return true;
    }

    /** {hour, minute, second} of "H:mm:ss" or "HH:mm:ss"; 24:00:00 ends the day. Null if it is none. */
    private static int[] parseTime(String text) {
        Matcher m = TIME.matcher(text);
        if (!m.matches()) {
            return null;
        }
        int[] time = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
        // Minutes or seconds above 59 and hours above 24 fail, and hour 24 passes only as
        // 24:00:00: 24:00:01 gives 86401, not 86400, and returns null.
        if (time[1] > 59 || time[2] > 59 || time[0] > 24 || (time[0] == 24 && seconds(time) != 24 * 3600)) {
            return null;
        }
        return time;
    }

    /**
     * Seconds since midnight of {hour, minute, second}; {9, 15, 30} gives 33330.
     */
    private static int seconds(int[] time) {
        return time[0] * 3600 + time[1] * 60 + time[2];
    }

    private void save() {
        // Save starts only when none is pending and the shown day passes readDay, so the plan sent
        // holds the latest edits.
        if (!mIsSaving && readDay()) {
            mIsSaving = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            // The whole week's plan of mChannel goes to the device, and the result comes to
            // OnSetRecordPlanResult.
            RecordPlanManager.instance().setBlindDetectConfig(mDevice, mChannel, mPlan, this);
        }
    }

    @Override
    public void OnSetRecordPlanResult(int result) {
        hindProgressDialog();
        // Cleared before the finishing check, so the flag is reset on every result.
        mIsSaving = false;
        if (isFinishing()) {
            return;
        }
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
            Intent data = new Intent();
            // Only after success does the caller get the saved copy, under the same key it passed
            // in.
            data.putExtra("time", mPlan);
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
    }

    private void exit() {
        // Leaving without saving returns RESULT_CANCELED and drops every edit, since only the copy
        // was changed.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
