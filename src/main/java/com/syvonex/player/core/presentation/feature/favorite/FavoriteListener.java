/*
 * Callbacks through which FavoritePresenter reports refreshed user info and an event's changed
 * favorite state.
 */
package com.syvonex.player.core.presentation.feature.favorite;

import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.Event;

public interface FavoriteListener {
    void onUserInfoUpdated(UserInfoModel userInfo);
    void onFavoriteChanged(Event event);
}
