/*
 * Cloud disk sign-in screen: it fills in the account from PreferencesHelper, and when remembering
 * was chosen it also fills in the password and signs in at once. Signing in and listing the root
 * folder run on a new thread. The result comes back on the UI thread to onLoginResult, which saves
 * the settings and opens CloudFileListActivity with the root's folders joined by "|". The activity
 * then finishes.
 */
package com.mm.android.clouddisk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.List;

/**
 * Signs in to the cloud disk with the account kept by PreferencesHelper (automatically when the
 * user chose to be remembered) and opens CloudFileListActivity on the account's channel folders.
 */
public class CloudDiskLoginActivity extends BaseActivity {
    private EditText mAccount;
    private EditText mPassword;
    private CheckBox mRemember;
    private PreferencesHelper mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_disk_login);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.cloud_disk_login_title);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAccount = (EditText) findViewById(R.id.cloud_login_account);
        mPassword = (EditText) findViewById(R.id.cloud_login_password);
        mRemember = (CheckBox) findViewById(R.id.cloud_login_remember);
        findViewById(R.id.cloud_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mPreferences = new PreferencesHelper(this);
        mAccount.setText(mPreferences.getAccount());
        // Automatic sign-in happens only when remembered; onLoginResult stores the password only
        // in that case.
        if (mPreferences.isRemembern()) {
            mRemember.setChecked(true);
            mPassword.setText(mPreferences.getPassWord());
            login();
        }
    }

    private void login() {
        // The account is trimmed, but the password is kept exactly as typed.
        final String account = mAccount.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(R.string.cloud_disk_input_empty);
            return;
        }
        showProgressDialog(R.string.cloud_disk_logging_in, false);
        new Thread(new Runnable() {
            public void run() {
                // These network calls block, so they run off the UI thread. The file list is
                // fetched only after a successful login, and praseJson turns null into an empty
                // list, so the loop still runs.
                final boolean ok = CloudClient.login(null, CloudClient.Type_SkyDrive, account, password);
                List<CommonFileInfo> root = CommonFileInfo.praseJson(ok ? CloudClient.getFileList(null, "/") : null);
                final StringBuilder channelPaths = new StringBuilder();
                for (CommonFileInfo info : root) {
                    if (info.isDir) {
                        // For example, folders /a and /b give "/a|/b"; plain files are skipped.
                        channelPaths.append(channelPaths.length() == 0 ? "" : "|").append(info.path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(ok, account, password, channelPaths.toString());
                    }
                });
            }
        }).start();
    }

    private void onLoginResult(boolean ok, String account, String password, String channelPaths) {
        hindProgressDialog();
        // The worker may finish after the screen was closed; in that case nothing is saved or
        // started.
        if (isFinishing()) {
            return;
        }
        if (!ok) {
            showToast(R.string.cloud_disk_login_failed);
            return;
        }
        boolean remember = mRemember.isChecked();
        mPreferences.setAccount(account);
        mPreferences.setPassowrd(remember ? password : null);
        mPreferences.setRemember(remember);
        mPreferences.setCloudType(CloudClient.Type_SkyDrive);

        Intent intent = new Intent(this, CloudFileListActivity.class);
        intent.putExtra("type", CloudClient.Type_SkyDrive);
        // An empty folder list is sent as the text "null", not as an empty string.
        intent.putExtra("channelPaths", channelPaths.length() == 0 ? "null" : channelPaths);
        startActivity(intent);
        finish();
    }
}
