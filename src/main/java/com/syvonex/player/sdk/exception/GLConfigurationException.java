/*
 * Unchecked exception that holds an integer error code in a public final field.
 */
package com.syvonex.player.sdk.exception;

public class GLConfigurationException extends RuntimeException {
    public final int errorCode;

    public GLConfigurationException(int code) {
        super();
        errorCode = code;
    }
}
