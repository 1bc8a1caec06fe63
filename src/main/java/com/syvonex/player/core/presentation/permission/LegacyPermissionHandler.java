/*
 * Requests one runtime permission through a host and reports the outcome to a listener.
 * checkAndRequest either reports an existing grant or asks the host to request the permission
 * under the stored request code. The host's result must then be passed to
 * onRequestPermissionsResult, which maps the matching grant result to onGranted or onDenied.
 */
package com.syvonex.player.core.presentation.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;

@Deprecated
public class LegacyPermissionHandler {

    private final PermissionHost host;
    private final Context context;
    private final String permission;
    private PermissionListener listener;
    private final int requestCode;

    public LegacyPermissionHandler(Context context, PermissionHost host, PermissionListener listener, String permission, int requestCode){
        this.host = host;
        this.listener = listener;
        this.context = context;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    /**
     * Returns false only for a foreign request code, so callers can offer the result to other
     * handlers. A matching code is consumed and true returned even with no listener, or when the
     * permission is absent from the array.
     */
    public boolean onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        if (requestCode != this.requestCode) return false;
        if (listener == null) return true;
        int permissionIndex = Arrays.asList(permissions).indexOf(permission);
        if (permissionIndex == -1) return true;
        if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED){
            listener.onGranted();
        } else {
            listener.onDenied();
        }
        return true;
    }

    /**
     * Checks for a denied permissions otherwise requests it.
     * @return if the permission is already granted.
     */
    public boolean checkAndRequest(){
        // A false return means a request was started and its outcome arrives later through
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            host.requestPermissions(new String[]{permission}, requestCode);
            return false;
        } else if (listener != null){
            listener.onAlreadyGranted();
            return true;
        }
        return true;
    }
}
