/*
 * Builds display labels for a list of video formats. toFormatModels converts ExoPlayer Format
 * objects into FormatModel objects, keeping each one's list position as its index. In HD mode,
 * buildLabels gives each format a short label from MediaFormatter. When a later format shares a
 * format's height, the pair gets suffixes: the higher bitrate gets firstLabel and the other gets
 * secondLabel. In any other mode each format takes its resolution name where MediaFormatter
 * returns one. The input models are changed in place and the same list is returned.
 */
package com.syvonex.player.core.presentation.quality;

import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.syvonex.player.core.util.MediaFormatter;
import com.syvonex.player.sdk.StreamType;

import java.util.ArrayList;
import java.util.List;

public class FormatLabeler {

    public static final String TAG = "b";

    public final StreamType quality;
    private final List<FormatModel> formats = new ArrayList<>();

    private final String firstLabel;
    private final String secondLabel;
    private final String autoLabel;

    public FormatLabeler(List<FormatModel> formatModels,
                         StreamType quality,
                         String firstLabel,
                         String secondLabel,
                         String autoLabel) {
        this.quality = quality;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.autoLabel = autoLabel;
        this.formats.addAll(formatModels);
    }

    public static List<FormatModel> toFormatModels(List<Format> formats) {
        List<FormatModel> formatModels = new ArrayList<>();
        for (int i = 0; i < formats.size(); i++) {
            Format format = formats.get(i);
            // i is the format's position in the original list, so the model can be mapped back to
            // its Format.
            formatModels.add(new FormatModel(format.bitrate, format.width, format.height, i));
        }
        return formatModels;
    }

    public List<FormatModel> buildLabels() {
        final int size = formats.size();
        // With a single format the HD loop never runs, so that format keeps whatever label it
        // already had.
        if (quality == StreamType.HD) {
            // the index is advanced inside the loop body before scanning the following formats
            for (int i = 0; i < size - 1; ) {
                FormatModel format = formats.get(i);
                // A label already set by an earlier pairing is kept, not replaced with the plain
                // short label.
                if (format.getLabel() == null) {
                    format.setLabel(MediaFormatter.toShortLabel(format, autoLabel));
                }
                Log.d(TAG, "operationsAdapter.HD: " + format);
                i++;
                for (int j = i; j < size; j++) {
                    FormatModel anotherHD = formats.get(j);
                    Log.d(TAG, "operationsAdapter: another HD " + anotherHD);
                    // Only the first later format with the same height is paired, because of the
                    // break. Example: 720p at 3000 and 720p at 5000, then 480p. The 5000 one gets
                    // firstLabel and the 3000 one gets secondLabel. The 480p format gets a plain
                    // label on the next pass.
                    if (anotherHD.height == format.height) {
                        // On equal bitrates the else branch runs, so the earlier format gets
                        // firstLabel.
                        if (anotherHD.bitrate > format.bitrate) {
                            anotherHD.setLabel(MediaFormatter.toShortLabel(anotherHD, autoLabel) + " / " + firstLabel);
                            format.setLabel(MediaFormatter.toShortLabel(format, autoLabel) + " / " + secondLabel);
                        } else {
                            anotherHD.setLabel(MediaFormatter.toShortLabel(anotherHD, autoLabel) + " / " + secondLabel);
                            format.setLabel(MediaFormatter.toShortLabel(format, autoLabel) + " / " + firstLabel);
                        }
                        break;
                    } else {
                        // Formats of other heights get a plain label here, which also covers the
                        // last format that the outer loop never visits itself.
                        if (anotherHD.getLabel() == null) {
                            anotherHD.setLabel(MediaFormatter.toShortLabel(anotherHD, autoLabel));
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                FormatModel format = formats.get(i);
                String resolutionName = MediaFormatter.toResolutionName(format, autoLabel);
                // A null resolution name leaves the existing label unchanged.
                if (resolutionName != null) {
                    format.setLabel(resolutionName);
                }
            }
        }
        return formats;
    }
}
