/*
 * Tells the presenter whether non-local labels load from the server.
 */
package com.syvonex.player.core.presentation.events;

public interface FetchPolicy {
    boolean isDatabaseFirst();
}
