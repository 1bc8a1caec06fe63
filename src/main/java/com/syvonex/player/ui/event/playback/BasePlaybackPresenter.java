/*
 * Holds the player fragment and event passed to attach, plus a permission handler that subclasses
 * set, so that concrete presenters can reach them. Until attach runs, the fragment and event
 * getters return null, and the permission handler stays null until a subclass sets one.
 */
package com.syvonex.player.ui.event.playback;

import com.syvonex.player.core.presentation.permission.LegacyPermissionHandler;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.ui.event.PlayerFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlaybackPresenter {

    private static final String TAG = BasePlaybackPresenter.class.getSimpleName();

    private com.syvonex.player.ui.event.PlayerFragment fragment;
    private Event event;

    private List<LegacyPermissionHandler> requesters = new ArrayList<>();

    protected PlayerFragment getFragment() {
        return fragment;
    }

    protected Event getEvent() {
        return event;
    }

    /**
     * This stays null unless a subclass calls setPermissionRequester, so callers of the public
     * getter must handle null.
     */
    private LegacyPermissionHandler permissionRequester;


    public LegacyPermissionHandler getPermissionRequester() {
        return permissionRequester;
    }

    protected void setPermissionRequester(LegacyPermissionHandler permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    /**
     * A later call replaces both references, so one presenter can be moved to a new fragment or
     * event.
     */
    public void attach(PlayerFragment fragment, Event event) {
        this.fragment = fragment;
        this.event = event;
    }

}
