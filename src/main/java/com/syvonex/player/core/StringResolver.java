/*
 * Maps an integer resource id, like those in Resources2.Strings, to text.
 */
package com.syvonex.player.core;

public interface StringResolver {

    String resolveString(int resourceId);
}
