/*
 * Stream kinds; AnalyticsUtils.streamTypeLabel reports HIGHLIGHT as "Undefined".
 */
package com.syvonex.player.sdk;

public enum StreamType {
    HD,
    PANORAMIC,
    HIGHLIGHT
}
