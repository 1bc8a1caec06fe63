package com.syvonex.player.core.presentation.events;

import android.content.Context;

/**
 * Sends non-local labels to the server while a network is connected; without one they are read
 * from the database.
 */
public class FetchPolicyImpl implements FetchPolicy {
    private final ConnectionChecker connectionChecker;

    public FetchPolicyImpl(Context context) {
        this.connectionChecker = new ConnectionChecker(context);
    }

    @Override
    public boolean isDatabaseFirst() {
        return connectionChecker.isConnected();
    }
}
