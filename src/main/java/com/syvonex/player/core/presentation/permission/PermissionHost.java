package com.syvonex.player.core.presentation.permission;

/**
 * Permission requesting host.
 */

public interface PermissionHost {

    /**
     *
     * @param permissions Array consists of permissions that need to be requested.
     * @param requestCode A code that can be used in onRequestPermissionResult.
     */
    void requestPermissions(String [] permissions, int requestCode);
}
