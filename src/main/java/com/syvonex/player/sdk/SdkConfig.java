package com.syvonex.player.sdk;

/**
 *  Users settings are holds here
 *  For internal use only
 */
class SdkConfig {
    /**
     * User's application key
     */
    volatile static String appKey;

    /**
     * SDK methods are not permitted to use before configuration invoked
     * @return true once the application key is set
     */
    public static boolean isConfigured(){ return appKey != null;}
}
