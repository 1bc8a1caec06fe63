/*
 * Declares a single check that tells whether a character sequence counts as not blank.
 */
package com.syvonex.player.auth;

public interface TextChecker {
    boolean isNotBlank(CharSequence sequence);
}
