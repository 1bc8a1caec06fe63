package com.syvonex.walkthrough

/**
 * The Visibility state of the hint.
 */
internal enum class VisibilityState {
    /** hint is dismissing, but still not dismissed */
    DISMISSING,
    /** hint is dismissed */
    DISMISSED,
    /** hint is showing, but still not showed */
    SHOWING,
    /** hint is showed */
    SHOWED
}
