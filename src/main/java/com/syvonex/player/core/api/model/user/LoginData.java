/*
 * Holds the body of a login request: email, password and device token. toString prints '***' in
 * place of the password, so logging the object does not show it.
 */
package com.syvonex.player.core.api.model.user;

public class LoginData {
    public final String email;
    public final String password;
    public final DeviceToken deviceToken;

    public LoginData(String email, String password, DeviceToken deviceToken) {
        this.email = email;
        this.password = password;
        this.deviceToken = deviceToken;
    }

    @Override
    public String toString() {
        return "LoginData{" +
                "email='" + email + '\'' +
                ", password='***'" +
                ", deviceToken=" + deviceToken +
                '}';
    }
}
