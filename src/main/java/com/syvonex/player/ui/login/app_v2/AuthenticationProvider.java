/*
 * Declares what a hosting activity must offer to login screens: starting Facebook or Google login,
 * opening a next screen, holding AuthCallback listeners, starting auth executors and checking
 * whether one is busy, and reporting authentication progress, the LoginPresenter and network
 * availability.
 */
package com.syvonex.player.ui.login.app_v2;

import android.content.Intent;

import com.syvonex.player.presentation.auth.AuthExecutor;
import com.syvonex.player.presentation.auth.LoginPresenter;

public interface AuthenticationProvider {

    void startFacebookLogin();

    void startGoogleLogin();

    void openScreen(Intent nextScreenIntent);

    void registerCallback(AuthCallback callback);

    void unregisterCallback(AuthCallback callback);

    boolean isExecutorBusy(AuthExecutor executorType);

    void startExecutor(AuthExecutor executorType);

    boolean isAuthenticating();

    LoginPresenter getLoginPresenter();

    boolean isNetworkEnabled();
}
