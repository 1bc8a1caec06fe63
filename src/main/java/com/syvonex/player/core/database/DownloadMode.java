/*
 * Names two download modes; the enum carries no fields or behavior.
 */
package com.syvonex.player.core.database;

public enum DownloadMode {
    START_DOWNLOAD_EVENTS,
    DEFAULT;
}
