/*
 * Collects a device serial number and routes it to one of three setup paths. Once the number is at
 * least eight characters long and Wi-Fi is on, it hands off to the soft-AP flow, to the Wi-Fi
 * configuration screen, or runs a LAN search through INetSDK. The search is a self-reposting
 * Runnable on mHandler that restarts the SDK search every five ticks and gives up after sixty.
 * Matches arrive through invoke, which compares serials and posts a result message back to
 * mHandler. Every message first tears the search down with clearSrc, then opens the init screen or
 * shows one of two toasts.
 */
package com.mm.android.direct.deviceinit;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.utility.NetWorkUtility;
import com.mm.logic.utility.StringUtility;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class EditActivity extends BaseActivity implements Runnable, CB_fSearchDevicesCB
{
    /**
     * Message codes handled by mHandler. TIME_OUT is not a message code but the tick count, one
     * tick per second, at which the search is abandoned.
     */
    private final static int SEARCH_SUCCESS = 1;
    private final static int SEARCH_FAILD = 2;
    private final static int NOT_INIT = 3;
    private final static int TIME_OUT = 60;

    /**
     * Handle of the running SDK search, 0 when none. Each start is preceded by a stop of the
     * previous handle, so at most one search stays open.
     */
    private long             mSearchHandle = 0;

    private EditText         enterCode;

    /**
     * Set by invoke on the first matching device so later callbacks from the same search are
     * ignored; reset to false whenever a new search begins.
     */
    private boolean          isFinish;

    private Handler          mHandler = new Handler()
                                      {
                                          public void handleMessage(android.os.Message msg)
                                          {
                                              // Runs before any branch so the progress dialog, the
                                              // pending search ticks and the SDK search are all
                                              // stopped whatever the outcome.
                                              clearSrc();
                                              switch (msg.what)
                                              {
                                                  case SEARCH_SUCCESS:
                                                      Intent intent = new Intent(EditActivity.this,
                                                              DeviceInitActivity.class);
                                                      // invoke stores devicNetInfo before sending this
                                                      // message, so the field is set whenever this case
                                                      // runs.
                                                      intent.putExtra("devicNetInfo", devicNetInfo);
                                                      intent.putExtra("fromAlarmBox",
                                                              getIntent().getBooleanExtra("fromAlarmBox", false));
                                                      startActivityForResult(intent, 100);
                                                      break;
                                                  case SEARCH_FAILD:
                                                      // The failure toast appears only while this window
                                                      // has focus.
                                                      if ((EditActivity.this != null)
                                                              && EditActivity.this.hasWindowFocus())
                                                      {
                                                          showToast(getResources()
                                                                  .getString(R.string.device_init_search_failed));
                                                      }
                                                      break;
                                                  case NOT_INIT:
                                                      showToast(getResources().getString(R.string.device_init_not_init));
                                                      break;
                                                  default:
                                                      break;
                                              }
                                          };
                                      };

    /**
     * Device record from the matching search callback, forwarded to DeviceInitActivity.
     */
    private DEVICE_NET_INFO_EX devicNetInfo;
    /**
     * Tick counter for run(): 0 at the start of a search, incremented once per second up to
     * TIME_OUT.
     */
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_sn_edit);
        // 设置输入方式
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        titleCenter.setText(getResources().getString(R.string.device_sn));
        leftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                EditActivity.this.finish();
            }
        });
        TextView next = (TextView) findViewById(R.id.enter_code_next);
        // The launching intent must carry extras, since getExtras() is read without a null check
        // here and below.
        final boolean isAP = getIntent().getExtras().getBoolean("isAP");
        if (isAP)
        {
            findViewById(R.id.device_init_tag).setVisibility(View.INVISIBLE);
        }
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                final String devSN = getDeviceSN();
                // Checks run in order: empty serial, serial shorter than eight characters, then no
                // Wi-Fi, and only input that passes all three starts a flow. For example, a
                // seven-character serial gets the not-exist toast before Wi-Fi is ever checked.
                if (devSN.length() == 0)
                {
                    showToast(getResources().getString(R.string.dev_msg_sn_null));
                }
                else if (devSN.length() < 8)
                {
                    showToast(getResources().getString(R.string.device_sn_not_exist));
                }
                else
                {
                    if (!NetWorkUtility.checkWIFI(EditActivity.this))
                    {
                        showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
                    }
                    else
                    {
                        boolean isWifi = getIntent().getExtras().getBoolean("isWifi", false);
                        if (isAP)
                        {
                            Intent intent = new Intent(EditActivity.this, DeviceInitAPActivity.class);
                            // The serial is written into this screen's own launching intent and
                            // all of that intent's extras are then copied, so DeviceInitAPActivity
                            // receives result plus every flag this screen was started with.
                            getIntent().putExtra("result", devSN);
                            intent.putExtras(getIntent());
                            startActivityForResult(intent, 100);
                        }
                        else
                        {
                            if (isWifi)
                            {
                                // On API level 27 and above the Wi-Fi config screen opens only
                                // after fine location is granted; on a denial no callback acts and
                                // the user stays here.
                                if (Build.VERSION.SDK_INT >= 27)
                                {
                                    HiPermission.create(EditActivity.this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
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
                                            Intent intent = new Intent(EditActivity.this, WifiConfigActivity.class);
                                            intent.putExtra("devSN", devSN);
                                            startActivityForResult(intent, 100);
                                        }
                                    });
                                } else
                                {
                                    Intent intent = new Intent(EditActivity.this, WifiConfigActivity.class);
                                    intent.putExtra("devSN", devSN);
                                    startActivityForResult(intent, 100);
                                }
                            } else
                            {
                                showProgressDialog(getResources().getString(R.string.device_init_searching),
                                        false);
                                // Resetting tag and isFinish before posting makes each tap start a
                                // fresh sixty-tick search, and the first tick opens the SDK
                                // search.
                                tag = 0;
                                isFinish = false;
                                mHandler.post(EditActivity.this);
                            }
                        }
                    }
                }
            }
        });
        enterCode = (EditText) findViewById(R.id.enter_code);
        String devSn = getIntent().getExtras().getString("result");
        // A serial passed in by the previous screen is shown, with the cursor at its end, and
        // locked when it is 1 to 30 characters long; otherwise the field stays empty and editable.
        if (devSn != null && devSn.length() > 0 && devSn.length() <= 30)
        {
            enterCode.setText(devSn);
            enterCode.setSelection(devSn.length());
            enterCode.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 covers every child this screen starts, so a 40004 result from any of
        // them is passed up and this screen closes.
        if (requestCode == 100 && resultCode == 40004)
        {
            setResult(40004);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removing all callbacks and messages first drops both pending search ticks and any result
        // message queued by invoke; clearSrc then stops the SDK search.
        mHandler.removeCallbacksAndMessages(null);
        clearSrc();
        super.onDestroy();
    }

    private String getDeviceSN()
    {
        // Uppercased so that the match in invoke, which also uppercases the device serial, ignores
        // case.
        return enterCode.getText().toString().toUpperCase();
    }

    @Override
    public void run()
    {
        // Every fifth tick the SDK search is stopped and started again, at ticks 0, 5, 10 and so
        // on through 60, which is 13 starts over a full timeout.
        if (tag % 5 == 0)
        {
            if (mSearchHandle != 0)
            {
                INetSDK.StopSearchDevices(mSearchHandle);
                mSearchHandle = 0;
            }
            mSearchHandle = INetSDK.StartSearchDevices(EditActivity.this);
        }
        // Ticks 0 to 59 each repost after one second; on the run where tag equals 60, about a
        // minute after the first, the failure message is sent and nothing further is posted.
        if (tag == TIME_OUT)
        {
            Message message = mHandler.obtainMessage(SEARCH_FAILD);
            message.sendToTarget();
        }
        else
        {
            tag++;
            mHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX)
    {
        // The MAC text is only logged; matching uses the serial below.
        String mm = new String(devicNetInfoEX.szMac).trim();
        Log.i("info", "mm=" + mm);
        if (!isFinish)
        {
            String sn = StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
            if (getDeviceSN().equals(sn.toUpperCase()))
            {
                isFinish = true;
                // The init status is converted to bytes and only the last byte is tested: 1 leads
                // to SEARCH_SUCCESS, any other value sends NOT_INIT. isFinish is already set in
                // both cases, so no later callback can send a second message.
                byte b[] = com.mm.android.direct.utility.StringUtility.getByteArray(devicNetInfoEX.byInitStatus);
                if (b[b.length - 1] != 1)
                {
                    Message message = mHandler.obtainMessage(NOT_INIT, b[b.length - 1]);
                    mHandler.sendMessage(message);
                }
                else
                {
                    // Stored before the message is sent so the handler can read it when building
                    // the intent.
                    this.devicNetInfo = devicNetInfoEX;
                    Message message = mHandler.obtainMessage(SEARCH_SUCCESS);
                    message.sendToTarget();
                }
            }
        }
    }

    private void clearSrc()
    {
        // With no pending tick the removal has no effect and with handle 0 the stop is skipped, so
        // both the handler and onDestroy can call this in any order.
        hindProgressDialog();
        mHandler.removeCallbacks(this);
        if (mSearchHandle != 0)
        {
            INetSDK.StopSearchDevices(mSearchHandle);
            mSearchHandle = 0;
        }
    }
}
