/*
 * Pairs a target image file with a video time in milliseconds. ThumbnailGenerator sets that time
 * to the midpoint of its range.
 */
package com.syvonex.player.core.presentation.panorama;

import java.io.File;

public class ThumbnailInfo {
    public final File file;
    public final long timeMs;

    public ThumbnailInfo(File file, long timeMs) {
        this.file = file;
        this.timeMs = timeMs;
    }
}
