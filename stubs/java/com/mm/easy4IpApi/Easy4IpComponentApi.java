/* Stand-in for the cloud component's password-reset service (the maker's cloud server), which
 * can't be had here. It keeps its state in memory and answers the JSON {Success, Data, ErrorCode}
 * that ResetPwdWithAppIDTask parses. The mailbox that receives the reset mail is its setting, the
 * system property resetserver.email. */
package com.mm.easy4IpApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Easy4IpComponentApi {
    private static final int MAX_RESETS = 3;
    private static Easy4IpComponentApi sInstance;
    private final Map<String, Integer> mResets = new HashMap<String, Integer>();

    public static synchronized Easy4IpComponentApi instance() {
        if (sInstance == null) {
            sInstance = new Easy4IpComponentApi();
        }
        return sInstance;
    }

    /**
     * Accepts a device's reset code (text starting with "PRST") for a non-empty app id and key,
     * at most MAX_RESETS times per code, and answers the mailbox the reset mail went to.
     */
    public synchronized String ResetSecurityCode(String code, String key, int codeType, int mailType,
                                                 String appId, boolean isNewVersion) {
        String error = null;
        if (appId == null || appId.isEmpty()) {
            error = "E001";
        } else if (key == null || key.isEmpty()) {
            error = "E003";
        } else if (code == null || !code.startsWith("PRST")) {
            error = "E002";
        } else if (code.length() == "PRST".length()) {
            error = "E101";
        } else {
            Integer count = mResets.get(code);
            count = count == null ? 1 : count + 1;
            mResets.put(code, count);
            if (count > MAX_RESETS) {
                error = "E104";
            }
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("Success", error == null);
            answer.put("Data", error == null ? System.getProperty("resetserver.email", "admin@localhost") : "");
            if (error != null) {
                answer.put("ErrorCode", error);
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
