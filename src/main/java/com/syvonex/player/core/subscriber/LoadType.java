/*
 * Seven load modes; GetClubsUseCase stores one and returns it unchanged from getLoadType.
 */
package com.syvonex.player.core.subscriber;

public enum LoadType {
    PULL_TO_REFRESH,
    LOAD_MORE,
    DEFAULT,
    REFRESH,
    REFRESH_LAST,
    LOAD_BY_ID_DEFAULT,
    LOAD_BY_ID_REFRESH
}
