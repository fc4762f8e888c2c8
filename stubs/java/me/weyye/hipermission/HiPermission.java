// Stand-in for the HiPermission library (me.weyye.hipermission), a library no registry here serves: it checks the real
// permission state and asks the user, through PermissionActivity, for what is not granted yet.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context mContext;
    private List<PermissionItem> mItems = new ArrayList<PermissionItem>();

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    /** Calls onGuarantee or onDeny for the one permission. */
    public void checkSinglePermission(String permission, PermissionCallback callback) {
        check(new String[]{permission}, callback, false);
    }

    /** Calls onGuarantee or onDeny for each permission given, then onFinish if all are granted, else onClose. */
    public void checkMutiPermission(PermissionCallback callback) {
        String[] permissions = new String[mItems.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = mItems.get(i).permission;
        }
        check(permissions, callback, true);
    }

    private void check(String[] permissions, PermissionCallback callback, boolean multi) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(mContext, permissions[i]);
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            report(permissions, results, callback, multi);
        } else {
            PermissionActivity.request(mContext, permissions, callback, multi);
        }
    }

    static void report(String[] permissions, int[] results, PermissionCallback callback, boolean multi) {
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permissions[i], i);
            } else {
                allGranted = false;
                callback.onDeny(permissions[i], i);
            }
        }
        if (multi) {
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }
    }
}
