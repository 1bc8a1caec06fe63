/*
 * Lets a registered listener claim one auth executor and then learn whether authentication became
 * ready or failed.
 */
package com.syvonex.player.ui.login.app_v2;

import com.syvonex.player.presentation.auth.AuthExecutor;

public interface AuthCallback {
    boolean handlesExecutor(AuthExecutor executor);
    void onAuthReady();
    void onAuthFailed();
}
