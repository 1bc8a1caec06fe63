/*
 * Implements the requester contract for a single permission. requestPermission stores the callback
 * and asks the host to request the permission under the fixed request code; the host must forward
 * its result to onRequestPermissionsResult, which looks up the permission's grant result and calls
 * the stored callback. isGranted and shouldShowRationale only query the current state and never
 * start a request.
 */
package com.syvonex.player.core.presentation.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

public class PermissionRequestHandler implements PermissionRequester {

    private final PermissionHost host;
    private final Context context;
    private final String permission;
    private final int requestCode;
    private PermissionCallback callback;

    public PermissionRequestHandler(Context context, PermissionHost host, String permission, int requestCode){
        this.host = host;
        this.context = context;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) return false;
        // The callback is set only by requestPermission, so before that call (or after a call with
        // null) a matching code is still consumed and nothing is reported.
        if (callback == null) return true;
        // The grant result is read at the same index as the permission in the returned array, e.g.
        // permission at index 1 uses grantResults[1].
        int permissionIndex = Arrays.asList(permissions).indexOf(permission);
        if (permissionIndex == -1) return true;
        if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
        return true;
    }

    @Override
    public boolean isGranted() {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermission(PermissionCallback callback) {
        this.callback = callback;
        host.requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public boolean shouldShowRationale() {
        // The cast requires the context given to the constructor to be an Activity.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }
}
