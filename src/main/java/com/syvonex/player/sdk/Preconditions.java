/*
 * Throws IllegalArgumentException, built with the given message, when the parameter is null.
 */
package com.syvonex.player.sdk;

class Preconditions {
    public static void checkNotNull(Object parameter, String message) {
        if (parameter == null)
            throw new IllegalArgumentException("Object " + message + "cannot be null");
    }
}
