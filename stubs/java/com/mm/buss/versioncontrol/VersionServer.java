/* Stand-in for the maker's version server (newest app version per version type), which can't be
 * had here. Its newest version comes from its settings, the system properties
 * versionserver.code (default 0: nothing newer published), versionserver.url and
 * versionserver.markets (comma list of store package names). */
package com.mm.buss.versioncontrol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionServer {
    private static final String[] TYPES = {"VerPlus", "VerLite", "OverSeaPlus", "OverSeaLite"};

    /** Returns {VerCode, URL, Markets} for a known version type, or null when it knows none. */
    public static String getNewestVersion(String verType, String platform) {
        if (!java.util.Arrays.asList(TYPES).contains(verType) || platform == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("VerCode", Integer.parseInt(System.getProperty("versionserver.code", "0")));
            obj.put("URL", System.getProperty("versionserver.url",
                    "market://details?id=com.mm.android.direct.g_CMOB_XU"));
            JSONArray markets = new JSONArray();
            for (String m : System.getProperty("versionserver.markets", "com.android.vending").split(",")) {
                markets.put(m.trim());
            }
            obj.put("Markets", markets);
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
