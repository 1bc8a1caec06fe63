/*
 * Outcomes of a permission check: granted after request, already granted, denied.
 */
package com.syvonex.player.core.presentation.permission;

public interface PermissionListener {
    void onGranted();
    void onAlreadyGranted();
    void onDenied();
}
