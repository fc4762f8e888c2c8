// Stand-in for the cloud-account server behind INameSolution: accounts and their device lists,
// held in memory, starting from the accounts of its settings accounts.properties beside this class.
package com.mm.Component.NameSolution;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers are JSON strings: {"code":0,...}. Account codes: 2 wrong password; add 1 no account
 * name, 2 no serial number, 4 bound to another account, 5 no such account; delete 3 not in the
 * account. An account of the settings is held from the start; any other is opened by its first
 * sign-in.
 */
public class NameSolutionService {
    private static NameSolutionService sInstance;
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();

    private static class Account {
        String passWord;
        Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    }

    public static synchronized NameSolutionService instance() {
        if (sInstance == null) {
            sInstance = new NameSolutionService();
        }
        return sInstance;
    }

    public synchronized String getDeviceList(String account, String passWord, String domain) {
        Account acc = mAccounts.get(domain + "/" + account);
        if (acc == null) {
            Properties settings = new Properties();
            try (InputStream in = NameSolutionService.class.getResourceAsStream("accounts.properties")) {
                settings.load(in);
            } catch (IOException e) {
                return "{\"code\":2}";
            }
            acc = new Account();
            acc.passWord = settings.getProperty("account." + account, passWord);
            for (String device : settings.getProperty("devices." + account, "").split(",")) {
                String[] parts = device.split(":");
                if (parts.length == 5) {
                    acc.devices.put(parts[0], device(parts[0], parts[1], parts[2], parts[3], parts[4]));
                }
            }
            mAccounts.put(domain + "/" + account, acc);
        }
        if (!acc.passWord.equals(passWord)) {
            return "{\"code\":2}";
        }
        return "{\"code\":0,\"devices\":" + new JSONArray(acc.devices.values()) + "}";
    }

    public synchronized String addDevice(String sn, String account, String user, String passWord, String domain) {
        if (account == null || account.isEmpty()) {
            return "{\"code\":1}";
        }
        if (sn == null || sn.isEmpty()) {
            return "{\"code\":2}";
        }
        Account acc = mAccounts.get(domain + "/" + account);
        for (Map.Entry<String, Account> other : mAccounts.entrySet()) {
            if (other.getValue() != acc && other.getKey().startsWith(domain + "/")
                    && other.getValue().devices.containsKey(sn)) {
                return "{\"code\":4}";
            }
        }
        if (acc == null) {
            return "{\"code\":5}";
        }
        acc.devices.put(sn, device(sn, sn, "25001", user, passWord));
        return "{\"code\":0}";
    }

    private static JSONObject device(String sn, String name, String port, String user, String passWord) {
        try {
            return new JSONObject().put("sn", sn).put("name", name).put("port", port).put("user", user)
                    .put("password", passWord);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String deleteDevice(String sn, String account, String domain) {
        if (account == null || account.isEmpty()) {
            return "{\"code\":1}";
        }
        if (sn == null || sn.isEmpty()) {
            return "{\"code\":2}";
        }
        Account acc = mAccounts.get(domain + "/" + account);
        if (acc == null || acc.devices.remove(sn) == null) {
            return "{\"code\":3}";
        }
        return "{\"code\":0}";
    }

    /**
     * Accounts are named by their e-mail address.
     */
    public synchronized String getEmail(String userName, String url) {
        for (String key : mAccounts.keySet()) {
            if (key.endsWith("/" + userName)) {
                return "{\"code\":0,\"email\":" + JSONObject.quote(userName) + "}";
            }
        }
        return "{\"code\":0,\"email\":\"\"}";
    }
}
