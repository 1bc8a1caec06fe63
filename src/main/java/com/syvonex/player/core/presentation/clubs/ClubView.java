/*
 * View contract that shows a club alone, or together with a caller-supplied item of type T.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.BaseView;

public interface ClubView<T> extends BaseView {

    void showClub(ClubEntity club);

    void showClubWithExtra(ClubEntity club, T extra);

}
