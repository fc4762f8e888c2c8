// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), part of the push service
// stand-in: a push as the intent extras that deliver it, its data map and collapse key.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The extra that carries the collapse key; every other string extra is a data entry. */
    public static final String COLLAPSE_KEY = "collapse_key";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public String getCollapseKey() {
        return mBundle.getString(COLLAPSE_KEY);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (!COLLAPSE_KEY.equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
