package com.syvonex.player.core.presentation.panorama;

import com.syvonex.player.core.util.Settings;

/**
 * Dropped-frame state of the panorama player, kept in Settings. reset clears the stored average
 * frame rate and the count of dropped-frame notifications.
 */
public class DroppedFrameMonitor {
    private final Settings settings;

    public DroppedFrameMonitor(Object listener, Settings settings, int averageFrameRate, int droppedFrames, int notificationCount) {
        this.settings = settings;
    }

    public void reset() {
        settings.setAverageFrameRate(0);
        settings.setDroppedFramesNotifications(0);
    }
}
