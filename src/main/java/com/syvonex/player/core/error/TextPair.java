/*
 * Mutable pair of two public strings, with no constructor or checks.
 */
package com.syvonex.player.core.error;

public class TextPair {

    public String first;

    public String second;
}
