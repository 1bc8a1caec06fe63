/*
 * Holds tag display state: whether tags are visible, whether add-tags mode is on, and a current
 * offset. It round-trips through a Parcel as two bytes followed by a long. The public constructor
 * leaves both flags false and the offset 0.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

public class TagsState implements Parcelable {

    private boolean isTagsVisible;

    private boolean inAddTagsMode;
    private long currentOffset;

    public TagsState() {
    }

    @Override
    public String toString() {
        return "TagsState{" +
                "isTagsVisible=" + isTagsVisible +
                ", inAddTagsMode=" + inAddTagsMode +
                ", currentOffset=" + currentOffset +
                '}';
    }

    /**
     * Reads in the same order writeToParcel writes; any non-zero byte counts as true.
     */
    private TagsState(final Parcel in) {
        this.isTagsVisible = in.readByte() != 0;
        this.inAddTagsMode = in.readByte() != 0;
        this.currentOffset = in.readLong();
    }

    public static final Creator<TagsState> CREATOR = new Creator<TagsState>() {
        @Override
        public TagsState createFromParcel(final Parcel source) {
            return new TagsState(source);
        }

        @Override
        public TagsState[] newArray(final int size) {
            return new TagsState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each boolean becomes a 1 or 0 byte, and the offset follows as a long.
        dest.writeByte(this.isTagsVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inAddTagsMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentOffset);
    }
}
