/*
 * Resolves string resource ids through the Context it was given; AppComponent passes the
 * application itself.
 */
package com.syvonex.player;

import android.content.Context;

import com.syvonex.player.core.StringResolver;

public class ResourceStringProvider implements StringResolver {

    private final Context context;

    public ResourceStringProvider(Context context) {
        this.context = context;
    }

    @Override
    public String resolveString(int resourceId) {
        return context.getString(resourceId);
    }
}
