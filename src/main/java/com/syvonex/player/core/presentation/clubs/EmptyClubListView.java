/*
 * Implements every ClubListView and DataView method shown here as a no-op, so a subclass overrides
 * only the callbacks it uses. showClubs takes a raw List. Because the class is abstract, any other
 * inherited method can still be left to subclasses.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.util.List;

public abstract class EmptyClubListView<T>  implements ClubListView<T> {
    @Override
    public void hideLoading() {

    }

    @Override
    public void onClubStatusChanged(int pos, Club club, ClubStatus newStatus) {

    }

    @Override
    public void showData(T data) {

    }

    @Override
    public void showClubs(List clubs) {

    }

    @Override
    public void updateData(T data) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showRefreshedClubs(List<Club> clubs) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showLoading2() {

    }
}
