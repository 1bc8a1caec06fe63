/*
 * Holds the sign-up request body sent by UserApi.signUp, with every value taken from the
 * constructor.
 */
package com.syvonex.player.core.api.model.user;

public class SignUpData {
    public final String  fullName;
    public final String  country;
    public final String  email;
    public final String  password;
    public final String  repeatPassword;
    /**
     * Unlike the final fields, picture and deviceToken can be reassigned after construction.
     */
    public       String  picture;
    public DeviceToken deviceToken;
    public final String state;


    public SignUpData(String fullName, String country, String email, String password,
                      String repeatPassword, String picture,DeviceToken deviceToken, String state)
    {
        this.fullName = fullName;
        this.country = country;
        this.email = email;
        this.password = password;
        this.repeatPassword = repeatPassword;
        this.picture = picture;
        this.deviceToken = deviceToken;
        this.state = state;
    }

}
