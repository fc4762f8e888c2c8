/*
 * Logs the Firebase registration token whenever the instance ID service reports a refresh; nothing
 * else receives the token here.
 */
package com.mm.android.direct.c2dm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ReceivePhoneIDService extends FirebaseInstanceIdService {
    @SuppressLint("WrongThread")
    @Override
    public void onTokenRefresh() {
        String registrationId = FirebaseInstanceId.getInstance().getToken();
        Log.i("info", "registrationId=" + registrationId);
    }
}
