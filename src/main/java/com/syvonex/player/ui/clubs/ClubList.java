/*
 * Holds a mutable list of clubs, filled by copying entries from the lists passed in. getClubs
 * returns the live internal list rather than a copy, so whoever keeps that reference sees every
 * later add or replace.
 */
package com.syvonex.player.ui.clubs;

import com.syvonex.player.core.presentation.model.Club;

import java.util.ArrayList;
import java.util.List;

public class ClubList {
    private final List<Club> clubs = new ArrayList<>();

    public ClubList(List<Club> clubs) {
        this.clubs.addAll(clubs);
    }

    public void addClubs(List<Club> clubsIn) {
        this.clubs.addAll(clubsIn);
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public int size() {
        return clubs.size();
    }

    public void replaceClubs(List<Club> newList) {
        clubs.clear();
        clubs.addAll(newList);
    }

}
