/*
 * Immutable message carrying one flag: whether the floating action button should be shown.
 */
package com.syvonex.player.ui.feed.fab_behavior;

public class FabVisibilityEvent {
    private final boolean visible;

    public FabVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
