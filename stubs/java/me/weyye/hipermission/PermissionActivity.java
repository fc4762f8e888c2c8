// Part of the HiPermission stand-in (me.weyye.hipermission): a window-less activity that asks the user for permissions
// through the system dialog and hands the answers to the waiting PermissionCallback.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

/**
 * Asks only through the system permission dialog, unlike HiPermission, which first shows its own
 * dialog listing each PermissionItem's name and icon.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_ID = "hipermission_id";
    private static final SparseArray<Request> sRequests = new SparseArray<Request>();
    private static int sNextId = 1;

    private static class Request {
        final String[] permissions;
        final PermissionCallback callback;
        final boolean multi;

        Request(String[] permissions, PermissionCallback callback, boolean multi) {
            this.permissions = permissions;
            this.callback = callback;
            this.multi = multi;
        }
    }

    static void request(Context context, String[] permissions, PermissionCallback callback, boolean multi) {
        int id;
        synchronized (sRequests) {
            id = sNextId++;
            sRequests.put(id, new Request(permissions, callback, multi));
        }
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        Request request;
        synchronized (sRequests) {
            request = sRequests.get(id);
        }
        if (request == null) {
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, request.permissions, id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (sRequests) {
            request = sRequests.get(requestCode);
            sRequests.remove(requestCode);
        }
        finish();
        if (request != null) {
            HiPermission.report(request.permissions, grantResults, request.callback, request.multi);
        }
    }
}
