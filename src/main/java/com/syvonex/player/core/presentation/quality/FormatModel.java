/*
 * Holds a format's bitrate, size and position in its source list, plus a display label that
 * FormatLabeler fills in. Only the label can change after construction, and toString leaves out
 * the index and the label.
 */
package com.syvonex.player.core.presentation.quality;

public class FormatModel {
    public final int bitrate;
    public final int height;
    public final int width;
    public final int index;
    private String label;

    public FormatModel(int bitrate, int width, int height, int index) {
        this.bitrate = bitrate;
        this.height = height;
        this.width = width;
        this.index = index;
    }

    /**
     * A label preset here stays in HD labeling unless a same-height pairing overwrites it.
     */
    public FormatModel(int bitrate, int width, int height, int index, String label) {
        this(bitrate, width, height, index);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "FormatModel{" +
                "bitrate=" + bitrate +
                ", height=" + height +
                ", width=" + width +
                '}';
    }
}
