/*
 * Shows a lock part's key-management menu. It offers password, card and fingerprint entries only
 * for the credential types in the register info it was launched with, and opens KeyDisplayActivity
 * for the entry tapped. onCreate reads the launching intent into fields, collects the type codes
 * into a list, then builds the views and sets each entry's visibility from that list.
 */
package com.mm.android.direct.alarm.part;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class KeyManagerActivity extends BaseActivity implements View.OnClickListener {

    private Device mAlarmBoxDevice;
    private String mPartSN;
    /**
     * Register info from the launching intent; each element of stuRegisterInfo adds its emType to
     * mCardTypeList.
     */
    private NET_OUT_GET_SMART_LOCK_REGISTER_INFO mOutGetParam;
    private View mCodeLayout;
    private View mCardLayout;
    private View mFingerLayout;
    private View mBluetoothLayout;
    /**
     * Type codes in array order with duplicates kept; onUpdateCardType only tests membership with
     * contains().
     */
    private List<Integer> mCardTypeList;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_key_manager);

        // initData must run before initUI, because onUpdateCardType reads mCardTypeList, which
        // initData fills.
        initData();
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the activity intent with the one returned, if any, so the next onGoDisplay forwards
        // whatever extras the child screen sent back.
        if (data != null) {
            setIntent(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAlarmBoxDevice = (Device) intent.getSerializableExtra("device");
            mPartSN = (String) intent.getSerializableExtra("partSN");
            mOutGetParam = (NET_OUT_GET_SMART_LOCK_REGISTER_INFO) intent.getSerializableExtra("outGetParam");

            mCardTypeList = new ArrayList<Integer>();
            // One code per registered entry, e.g. entries of types 2, 1, 2 give the list [2, 1,
            // 2].
            for (int i = 0; i < mOutGetParam.stuRegisterInfo.length; i++) {
                mCardTypeList.add(mOutGetParam.stuRegisterInfo[i].emType);
            }
        }
    }

    private void initUI() {
        initTitle();

        mCodeLayout = findViewById(R.id.alarm_key_manager_code);
        mCardLayout = findViewById(R.id.alarm_key_manager_card);
        mFingerLayout = findViewById(R.id.alarm_key_manager_finger);
        mBluetoothLayout = findViewById(R.id.alarm_key_manager_bluetooth);

        mCodeLayout.setOnClickListener(this);
        mCardLayout.setOnClickListener(this);
        mFingerLayout.setOnClickListener(this);
        mBluetoothLayout.setOnClickListener(this);

        // 取消蓝牙开门入口
        mBluetoothLayout.setVisibility(View.GONE);

        // Runs last, after the layouts are looked up, since it changes their visibility.
        onUpdateCardType();
    }

    private void initTitle() {
        TextView titleTxt = (TextView) findViewById(R.id.title_center);
        titleTxt.setText(R.string.part_detail_key_manager_title);

        mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        mTitleRight = (ImageView) findViewById(R.id.title_right_image);
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleLeft.setOnClickListener(this);
    }

    private void onUpdateCardType() {
        // Each pass repeats the same three membership checks on the whole list, so the result
        // depends only on which codes occur. With an empty list the body never runs and every
        // entry keeps its layout-defined visibility.
        for (int i = 0; i < mCardTypeList.size(); i++) {
            // 2: password, 1: card, 3: fingerprint
            if (mCardTypeList.contains(2)) {
                mCodeLayout.setVisibility(View.VISIBLE);
            } else {
                mCodeLayout.setVisibility(View.GONE);
            }
            if (mCardTypeList.contains(1)) {
                mCardLayout.setVisibility(View.VISIBLE);
            } else {
                mCardLayout.setVisibility(View.GONE);
            }
            if (mCardTypeList.contains(3)) {
                mFingerLayout.setVisibility(View.VISIBLE);
            } else {
                mFingerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void onGoDisplay(int pwdType) {
        Intent intent = getIntent();
        // Reuses the activity's own intent, so the device, partSN and outGetParam extras go along
        // to KeyDisplayActivity with the chosen code.
        intent.setClass(this, KeyDisplayActivity.class);
        intent.putExtra("pwdType", pwdType);
        // onActivityResult does not check this request code; any returned data replaces the intent
        // used here.
        startActivityForResult(intent, 88);
    }

    @Override
    public void onClick(View v) {
        // The codes passed match those in onUpdateCardType: code entry 2, card 1, fingerprint 3.
        // The bluetooth layout has a listener but no case here, so a tap on it does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.alarm_key_manager_code:
                onGoDisplay(2);
                break;
            case R.id.alarm_key_manager_card:
                onGoDisplay(1);
                break;
            case R.id.alarm_key_manager_finger:
                onGoDisplay(3);
                break;
            case R.id.title_left_image:
                finish();
                break;
        }
    }

}
