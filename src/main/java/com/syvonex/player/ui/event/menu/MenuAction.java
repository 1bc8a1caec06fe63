package com.syvonex.player.ui.event.menu;

/**
 * Actions a menu row can stand for; the adapter picks the row layout and callbacks from them.
 */
public enum MenuAction {

    SHARE,
    DOWNLOAD,
    SHOW_TAGS,
    USE_MOTIONS,
    ADD_TAG,
    GROUP_LABEL,
    VIDEO_QUALITY,
    TEST_HLS,
    SHOW_CARDBOARD,


}
