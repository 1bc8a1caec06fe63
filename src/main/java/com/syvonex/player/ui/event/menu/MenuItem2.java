/*
 * Pairs a MenuAction with an optional text label, and classifies actions into the row kinds the
 * adapter uses.
 */
package com.syvonex.player.ui.event.menu;

public class MenuItem2 {

    public final MenuAction action;
    public final String label;

    public MenuItem2(MenuAction action, String label) {
        this.action = action;
        this.label = label;
    }

    /**
     * The label stays null here, so only actions whose text comes from resources should use this
     * constructor.
     */
    public MenuItem2(MenuAction action) {
        this.action = action;
        this.label = null;
    }

    /**
     * These two actions become checkbox rows; every other action is tested against the later
     * checks.
     */
    public static boolean isToggleable(MenuAction action){
        return action == MenuAction.SHOW_TAGS || action == MenuAction.USE_MOTIONS;
    }

    public static boolean isQualityItem(MenuAction action){
        return action == MenuAction.VIDEO_QUALITY;
    }

    public static boolean isGroupLabel(MenuAction action){
        return action == MenuAction.GROUP_LABEL;
    }
}
