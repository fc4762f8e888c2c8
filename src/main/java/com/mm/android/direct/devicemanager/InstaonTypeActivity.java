/*
 * Lets a user sign in with a cloud account, fetches that account's devices on a worker thread, and
 * stores any new ones in the local device and channel tables. Tapping login checks the name, shows
 * a progress dialog the user cannot cancel, and starts mRefreshThread through getDDNSDeviceList.
 * That thread may also upload the locally stored devices to the account, and it posts the fetch
 * result to mHandler. The handler turns that result into login flags in the "dss_config"
 * preferences, a toast, and possibly finishing the screen. A receiver for the "back" action is
 * registered in onCreate and onRestart and unregistered in onStop or exit.
 */
package com.mm.android.direct.devicemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class InstaonTypeActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;
    /**
     * Filled by the worker thread with the devices returned for the account, and cleared at the
     * start of each run.
     */
    private List<DeviceEntity> mDeviceList = new ArrayList<DeviceEntity>();
    private List<DeviceEntity> uploadList = new ArrayList<DeviceEntity>();
    /**
     * The current worker. waitThreadJoin joins it before a new one starts, so two runs never fill
     * mDeviceList at the same time.
     */
    private Thread mRefreshThread;
    /**
     * Message code the worker sends to mHandler, with the fetch result in arg1.
     */
    private static final int GETDEVICES = 100;
    private EditText userName;
    private EditText password;
    private TextView register;
    private TextView forgotPwd;
    private TextView login;
    /**
     * Preference key in "dss_config" for the signed-in flag; saveAccount sets it to true and
     * logFailed sets it to false.
     */
    public static String InstaonLogin = "InstaonLogin";
    private Broadcast mBroadcast;
    /**
     * Server address passed to getEmailByInstaonAccount when saveAccount looks up the account
     * email.
     */
    public String EMAIL_URL = "www.cloudportal.example:80";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instaon_layout);
        initUI();
        // Paired with unRegister in onStop; onRestart registers the receiver again, so it listens
        // only while the screen is started.
        Register();
    }

    private void initUI() {
        final View title = findViewById(R.id.title);
        View leftImage = title.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button reports RESULT_OK even when no login happened; exit stops the
                // worker, dismisses the dialog and unregisters the receiver.
                setResult(RESULT_OK, null);
                exit();
                finish();
            }
        });
        TextView titleCenter = (TextView) title.findViewById(R.id.title_center);
        titleCenter.setText(R.string.ddns_dev_ddns);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "http://web.cloudportal.example/users/register_link";
                openBrowser(url);
            }
        });

        forgotPwd = (TextView) findViewById(R.id.forgot_pwd);
        forgotPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "http://web.cloudportal.example/users/register_forget";
                openBrowser(url);
            }
        });

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = userName.getText().toString().trim();
                // A name that is empty after trimming shows an inline error and sends nothing. An
                // empty password is still sent.
                if (name.length() == 0) {
                    userName.setError(getString(R.string.cloud_disk_account_null));
                    userName.requestFocus();
                } else {
                    String code = password.getText().toString().trim();
                    getDDNSDeviceList(name, code);
                }

            }

        });
    }

    /**
     * Any exception from startActivity, such as no app being able to open the link, is turned into
     * a generic error toast.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(InstaonTypeActivity.this, this.getString(R.string.common_msg_unknow_error), 2000).show();
        }
    }

    /**
     * Runs the account fetch and the local merge off the UI thread. The progress dialog stays up
     * until the worker dismisses it after posting its result.
     */
    private void getDDNSDeviceList(final String name, final String password) {

        mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
        mProgressDialog.setCancelable(false);
        // The worker keeps this local reference, so it dismisses the dialog it was started with
        // even if mProgressDialog is later cleared by dismissDialog.
        final ProgressDialog dialog = mProgressDialog;
        // Blocks the UI thread until any previous worker ends, before mRefreshThread is replaced.
        this.waitThreadJoin();
        mRefreshThread = new Thread() {

            public void run() {
                mDeviceList.clear();
                int nRet = LoginModule.instance().getDeviceListByInstantOnAccount(name, password,
                        0, mDeviceList);
                DeviceDao mDeviceDao = DeviceDao.getInstance(InstaonTypeActivity.this, "default");
                ChannelDao channelDao = ChannelDao.getInstance(InstaonTypeActivity.this, "default");
                // Snapshot of the devices already stored locally, taken before this run adds any.
                // It is used both for the upload and for the duplicate check.
                List<DeviceEntity> deviceList = mDeviceDao.getDeviceList();
                // nRet 1 is the code the handler reports as an account with no devices. In that
                // case each locally stored device is uploaded to the account under the typed name,
                // with one toast per device.
                if (nRet == 1
                        && deviceList != null
                        && deviceList.size() > 0) {
                    for (final DeviceEntity deviceEntiy : deviceList) {
                        final int ret = LoginModule.instance().addRemoteDeviceToServer(
                                0, deviceEntiy.getSN(), userName.getText().toString().trim(), deviceEntiy.getUserName(),
                                deviceEntiy.getPassWord());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ret == 0) {
                                    showToast(R.string.add_succes);
                                } else {
                                    showToast(ErrorHelper.getInstaonAddError(ret, InstaonTypeActivity.this));
                                }
                            }
                        });
                    }
                }
                // Stores each fetched device that does not share an SN or name with a stored one,
                // together with a single channel numbered 0. For example, with stored SN "A" and
                // fetched SNs "A" and "B", only "B" is added.
                for (DeviceEntity device : mDeviceList) {
                    if (!isNameOrSnExit(device, deviceList)) {
                        device.setChannelCount(1);
                        device.setPlaybackType(2);
                        device.setPreviewType(1);
                        mDeviceDao.add(device);
                        ChannelEntity chEntity = new ChannelEntity();
                        chEntity.setDeviceSN(device.getSN());
                        chEntity.setNum(0);
                        chEntity.setName(InstaonTypeActivity.this.getString(R.string.chaneel_name));
                        channelDao.add(chEntity);
                    }
                }

                // The handler on the UI thread decides what the result means; this thread only
                // forwards nRet.
                Message msg = new Message();
                msg.what = GETDEVICES;
                msg.arg1 = nRet;
                mHandler.sendMessage(msg);
                dialog.dismiss();
            }
        };

        mRefreshThread.start();
    }

    /**
     * Returns true as soon as an entry in the list has the same SN or the same device name. A null
     * or empty list gives false. The parameter hides the field of the same name.
     */
    private boolean isNameOrSnExit(DeviceEntity device, List<DeviceEntity> mDeviceList) {
        boolean isExit = false;
        if (mDeviceList != null && mDeviceList.size() != 0) {
            for (DeviceEntity deviceEntity : mDeviceList) {
                if (deviceEntity.getSN().equals(device.getSN())
                        || deviceEntity.getDeviceName().equals(device.getDeviceName())) {
                    isExit = true;
                    return isExit;
                }
            }
        }
        return isExit;
    }

    /**
     * After a successful join the reference is cleared. If the join is interrupted, the reference
     * is kept and the trace is printed.
     */
    private void waitThreadJoin() {
        if (mRefreshThread != null) {
            try {
                mRefreshThread.join();
                mRefreshThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops the worker reference after interrupting it, so a later waitThreadJoin does not wait on
     * it.
     */
    private void exit() {
        if (mRefreshThread != null && mRefreshThread.isAlive()) {
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
        clear();
        finish();
    }

    private void clear() {
        dismissDialog();
        unRegister();
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegister();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Register();
    }

    private void Register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("back");
        mBroadcast = new Broadcast();
        registerReceiver(mBroadcast, filter);
    }

    /**
     * The null check lets both onStop and exit call this; the second call does nothing.
     */
    private void unRegister() {
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    private class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("back")) {
                exit();
            }
        }
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Results that arrive after the screen has started finishing are ignored.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case GETDEVICES:
                    // 0 saves the account and closes with RESULT_OK. -1 and 2 clear the login
                    // flags. 1 saves the account, shows the empty-list message and also closes
                    // with RESULT_OK. Any other code shows the timeout message and leaves the
                    // preferences unchanged.
                    if (msg.arg1 == 0) {
                        saveAccount(userName.getText().toString().trim());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        int msgResource = R.string.common_msg_request_timeout;
                        switch (msg.arg1) {
                            case -1:
                                msgResource = R.string.common_msg_request_timeout;
                                logFailed();
                                break;
                            case 1:
                                msgResource = R.string.ddns_empty_dev;
                                saveAccount(userName.getText().toString().trim());
                                break;
                            case 2:
                                msgResource = R.string.common_msg_pwd_modify_login_error;
                                logFailed();
                                break;
                        }
                        showToast(msgResource);
                        if (msgResource == R.string.ddns_empty_dev) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on its own thread because of the email lookup. The first commit stores the flags and
     * uses the name as the email before the lookup returns. The second commit replaces the email
     * if the lookup gave one; otherwise the name is kept.
     */
    private void saveAccount(final String name) {
        new Thread() {
            public void run() {
                SharedPreferences preference = getSharedPreferences("dss_config",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean(InstaonLogin, true);
                editor.putBoolean("ddnsAutoLogin", true);
                editor.putString("instaon_account_name", name);
                editor.putString("instaon_email", name);
                editor.commit();
                String email = LoginModule.instance().getEmailByInstaonAccount(name, EMAIL_URL);
                if (email == null || email.equals("")) {
                    email = name;
                }
                if (email != null && !email.equals("")) {
                    editor.putString("instaon_email", email);
                }
                editor.commit();
            }
        }.start();

    }

    /**
     * Runs on the UI thread and clears both login flags with a synchronous commit.
     */
    private void logFailed() {
        SharedPreferences preference = getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(InstaonLogin, false);
        editor.putBoolean("ddnsAutoLogin", false);
        editor.commit();
    }
}
