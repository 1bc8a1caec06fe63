/*
 * Names the auth flow that a request or an error belongs to.
 */
package com.syvonex.player.presentation.auth;

public enum AuthExecutor {
    LOGIN_EXECUTOR, SIGN_UP_EXECUTOR, FACEBOOK_LOGIN_EXECUTOR, RESET_PASSWORD
}
