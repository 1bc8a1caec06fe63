/*
 * Contract for checking, requesting and receiving the result of a runtime permission, with a
 * granted or denied callback.
 */
package com.syvonex.player.core.presentation.permission;

public interface PermissionRequester {

    interface PermissionCallback {

        void onGranted();

        void onDenied();
    }

    boolean onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults);

    boolean isGranted();

    void requestPermission(PermissionCallback callback);

    boolean shouldShowRationale();
}
