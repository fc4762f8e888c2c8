package com.mm.android.clouddisk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a cloud folder listing.
 */
public class CommonFileInfo {
    public String path;
    public long length;
    public boolean isDir;

    /**
     * Reads a listing {"Files":[{"Path","Length","IsDir"},...]} as CloudClient.getFileList
     * answers it. No answer or an unreadable one gives an empty list.
     */
    public static List<CommonFileInfo> praseJson(String json) {
        List<CommonFileInfo> list = new ArrayList<CommonFileInfo>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray files = new JSONObject(json).getJSONArray("Files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                CommonFileInfo info = new CommonFileInfo();
                info.path = file.getString("Path");
                info.length = file.optLong("Length");
                info.isDir = file.optBoolean("IsDir");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list.clear();
        }
        return list;
    }
}
