// Stand-in for Firebase Instance ID (com.google.firebase.iid), part of the push service stand-in: this install's push
// token, made once at random and kept in the app's preferences; making it starts the app's FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String ACTION_TOKEN = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken != null) {
            return mToken;
        }
        Context context = application();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mToken = prefs == null ? null : prefs.getString(KEY_TOKEN, null);
        if (mToken == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b & 0xff));
            }
            mToken = token.toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, mToken).apply();
                try {
                    context.startService(new Intent(ACTION_TOKEN).setPackage(context.getPackageName()));
                } catch (RuntimeException e) {
                    // The app may not start services from the background; the token is kept all the same.
                }
            }
        }
        return mToken;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
