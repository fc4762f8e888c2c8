/*
 * Reads and writes app flags in several private SharedPreferences files, and each accessor opens
 * its file by name on every call. Writers use commit, which saves synchronously before returning,
 * so a getter called afterwards sees the new value. Some files hold several keys: "dss_config"
 * holds the flurryEnable, copy-file and re-push flags, and "is_replace" holds both the API-key
 * flag and the per-camera alarm sets. Getters return fixed defaults for keys that were never
 * written.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPreferUtility
{
    /**
     * Only reads the flag and defaults to true when the key is absent.
     */
    public static boolean enableFlurry(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("flurryEnable", true);
    }

    /**
     * Stored under "IsLogin" in "dss_password", which getPwdProtectIsChecked reads back with a
     * false default.
     */
    public static void setPwdProtectIsChecked(Context con, boolean isChecked) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences("dss_password",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("IsLogin", isChecked);
        editor.commit();
    }

    public static boolean getPwdProtectIsChecked(Context ctx) {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dss_password",
                Context.MODE_PRIVATE);
        //点上密码保护，返回的状态是true 去掉密码保护，返回false
        return mySharedPreferences.getBoolean("IsLogin", false);
    }

    /**
     * Pairs with getCopyFileFlag, which returns false until this has been called with true.
     */
    public static void setCopyFileFlag(Context con, boolean hasCopyFileFlag) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("hasCopyFileFlag", hasCopyFileFlag);
        editor.commit();
    }

    public static boolean getCopyFileFlag(Context ctx) {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean("hasCopyFileFlag", false);
    }

    /**
     * 存储记录图片缓存位置
     * @param con
     * @param type
     */
    public static void setInMemoryPosition(Context con, String type){
        // Only a setter exists here for this key; the value is stored unchanged under "Position".
        SharedPreferences mSharedPreferences = con.getSharedPreferences("in_memory_position",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("Position", type);
        editor.commit();
    }

    /**
     * 存储是否替换了ApiKey
     * @param con
     * @param isReplace
     */
    public static void setReplaceApikey(Context con, String isReplace) {
        // Stored as a string, not a boolean. getReplace returns it unchanged, or the text "false"
        // when it was never set.
        SharedPreferences mSharedPreferences = con.getSharedPreferences("is_replace",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("Replace", isReplace);
        editor.commit();
    }

    /**
     * 判断是否换了ApiKey
     * true为替换apikey
     * @param context
     * @return
     */
    public static String getReplace(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("is_replace",
                Context.MODE_PRIVATE);
        return mySharedPreferences.getString("Replace", "false");
    }

    /**
     * 缓存设备的相机本地报警状态情况
     * @param con
     * @param cameraId
     * @param set
     */
    public static void setAlarmLocalNums(Context con, String cameraId, ArrayList<Integer> set) {
        // The integers are stored as decimal strings in a string set, so order and duplicates are
        // lost; [3, 1, 3] is saved as {"1", "3"}. The key is the camera id plus a fixed suffix, so
        // each camera has its own entry in the "is_replace" file.
        SharedPreferences mSharedPreferences = con.getSharedPreferences("is_replace",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Set<String> setNum = new HashSet<String>();
        for (int i = 0; i < set.size(); i++){
            setNum.add(String.valueOf((set.get(i))));
        }
        editor.putStringSet(cameraId + "AlarmLoacl_Nums", setNum);
        editor.commit();
    }

    /**
     * 取出设备的相机本地报警状态情况
     * @param context
     * @param cameraId
     * @return
     */
    public static HashSet<String> getAlarmLocalNums(Context context, String cameraId){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("is_replace",
                Context.MODE_PRIVATE);
        // Returns an empty set for a camera with no stored entry. The values come back as strings,
        // so callers must parse them.
        return (HashSet<String>) mySharedPreferences.getStringSet(cameraId + "AlarmLoacl_Nums", new HashSet<String>());
    }

    /**
     * 是否需要重新订阅
     * @param con
     * @param isReSubscribe
     */
    public static void setNeedReSubscribe(Context con, boolean isReSubscribe) {
        // Pairs with getNeedReSubscribe, which defaults to true, so a re-subscribe counts as
        // needed until false is written.
        SharedPreferences mSharedPreferences = con.getSharedPreferences("isNeedReSubscribe_config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isNeedReSubscribe", isReSubscribe);
        editor.commit();
    }

    /**
     * 获取是否需要重新订阅
     * @param context
     * @return
     */
    public static boolean getNeedReSubscribe(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("isNeedReSubscribe_config",
                Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean("isNeedReSubscribe", true);
    }

    /**
     * Returns true until setRePush runs.
     */
    public static boolean showRePush(Context con) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("show_re_push", true);
    }

    /**
     * Only ever writes false, so once this is called showRePush stays false; nothing here sets the
     * key back to true.
     */
    public static void setRePush(Context con) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("show_re_push", false);
        editor.commit();
    }
}
