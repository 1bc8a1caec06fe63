/*
 * Immutable holder of an expanded or collapsed state, passed to SearchListener.onViewStateChanged.
 */
package com.syvonex.player.core.presentation.events;

public class ViewStateHolder {

    public enum State {VIEW_EXPANDED, VIEW_COLLAPSED}

    public final State state;

    public ViewStateHolder(State state) {
        this.state = state;
    }
}
