/*
 * Formats media values as display text: second counts as clock time, event spans as a label with
 * start and end times, and stream sizes as resolution names, plus null-or-empty string checks.
 * formatEventRange turns millisecond bounds into whole seconds and passes each one to
 * formatDuration. The resolution helpers read only height and width from the format model.
 */
package com.syvonex.player.core.util;

import android.util.Log;

import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.quality.FormatModel;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaFormatter {

    private static final String TAG = "p";

    /**
     * Splits seconds into hours, minutes and seconds by integer division. Hours show only when
     * nonzero and are not capped at 24, so 3725 gives 01:02:05 and 125 gives 02:05.
     */
    public static String formatDuration(long totalSeconds) {
        final long seconds = TimeUnit.MINUTES.toSeconds(1);
        final long minutes = totalSeconds / seconds;
        final long seconds2 = totalSeconds - minutes * seconds;
        final long minutes2 = TimeUnit.HOURS.toMinutes(1);
        final long hours = minutes / minutes2;
        final long minutes3 = minutes - minutes2 * hours;
        final StringBuilder builder = new StringBuilder();
        if (hours != 0) {
            builder.append(String.format(Locale.US, "%02d", hours));
        }
        // The builder is non-empty only when an hour part was written, so the separator follows
        // hours and never leads the string.
        if (builder.length() > 0) {
            builder.append(":");
        }
        builder.append(String.format(Locale.US, "%02d", minutes3)).append(":").append(String.format(Locale.US, "%02d", seconds2));
        return builder.toString();
    }

    public static String formatEventRange(final Event tagOption, final long start, final long end) {
        // Conversion truncates, so 61999 ms becomes 61 seconds and shows as 01:01.
        final long startMillis = TimeUnit.MILLISECONDS.toSeconds(start);
        final long endMillis = TimeUnit.MILLISECONDS.toSeconds(end);
        return EventCache.describeEvent(tagOption) + " [" + formatDuration(startMillis) + " - " + formatDuration(endMillis) + "]";
    }

    /**
     * Ignores width and defaultValue; a height of 720 gives 720p.
     */
    public static String toShortLabel(final FormatModel item, final String defaultValue) {
        return item.height + "p";
    }

    /**
     * Matches exact height and width pairs only, and returns null rather than defaultValue when
     * nothing matches. Height 400 with width 1920 gives 1080p, while height 400 with width 1280
     * returns null with no log, because only unknown heights reach the log line.
     */
    public static String toResolutionName(final FormatModel item, final String defaultValue) {
        switch (item.height) {
            case 400:
                if (1920 == item.width) {
                    return "1080p";
                }
                break;
            case 226:
                if (1080 == item.width) {
                    return "HD";
                }
                break;
            case 800:
                if (3840 == item.width) {
                    return "4K";
                }
                break;
            default:
                Log.e(TAG, " Unknown resolution height = " + item.height + " width = " + item.width);
                break;
        }
        return null;
    }

    public static boolean isNullOrEmpty(final String value) {
        return !isNotEmpty(value);
    }

    public static boolean isNotEmpty(final String value) {
        return null != value && !value.isEmpty();
    }

}
