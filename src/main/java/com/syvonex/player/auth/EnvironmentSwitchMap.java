/*
 * Builds a lookup from each EnvironmentType constant's ordinal to a small case number, so code can
 * switch on an int instead of on the enum itself.
 */
package com.syvonex.player.auth;

import com.syvonex.player.core.api.environment.EnvironmentType;

/**
 * Maps each {@link EnvironmentType} to the case index used when switching on it.
 */
public final class EnvironmentSwitchMap {

    /**
     * Sized by the number of constants; any constant not set in the static block keeps the default
     * 0, which matches none of cases 1 to 3.
     */
    public static final int[] $SwitchMap$com$syvonex$player$core$api$environment$Environment =
            new int[EnvironmentType.values().length];

    static {
        $SwitchMap$com$syvonex$player$core$api$environment$Environment[EnvironmentType.PRODUCTION.ordinal()] = 1;
        $SwitchMap$com$syvonex$player$core$api$environment$Environment[EnvironmentType.STAGING.ordinal()] = 2;
        $SwitchMap$com$syvonex$player$core$api$environment$Environment[EnvironmentType.DEVELOPMENT.ordinal()] = 3;
    }
}
