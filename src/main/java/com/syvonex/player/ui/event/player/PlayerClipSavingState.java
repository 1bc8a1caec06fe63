/*
 * Holds the clip being saved along with a list of clip ids and a map from id to clip, and lets
 * Android carry all three across a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order: id list, then map, then the single clip.
 */
package com.syvonex.player.ui.event.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.presentation.model.PersonalClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The map is written and read by the private helpers because Parcel has no typed map method for
 * Parcelable values.
 */
public class PlayerClipSavingState implements Parcelable {
    private PersonalClip clip;
    public final ArrayList<String> clipIds;
    public final HashMap<String, PersonalClip> clipsById;

    /**
     * Both public entry points go through here, so the list and map are always owned by this
     * instance and never shared with a caller.
     */
    private PlayerClipSavingState(ArrayList<String> clipIds, HashMap<String, PersonalClip> clipsById) {
        this.clipIds = clipIds;
        this.clipsById = clipsById;
    }

    public PlayerClipSavingState(PersonalClip clip) {
        // Starts with an empty id list and an empty map; only the single clip comes from the
        // caller.
        this(new ArrayList<>(), new HashMap<>());
        this.clip = clip;
    }

    protected PlayerClipSavingState(Parcel in) {
        // Reads in the same order writeToParcel wrote: the id list, then the count-prefixed map,
        // then the single clip.
        this(in.createStringArrayList(), readClipMap(in, PersonalClip.class));
        clip = in.readParcelable(PersonalClip.class.getClassLoader());
    }

    /**
     * Expects a count followed by that many id/clip pairs, as writeClipMap writes them. For a
     * count of 2 it reads id, clip, id, clip; a repeated id keeps the later clip.
     */
    private static <V extends Parcelable> HashMap<String, V> readClipMap(Parcel in, Class<V> type) {
        int count = in.readInt();
        // Sizing the map with the count avoids growth while it is filled.
        HashMap<String, V> result = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String clipId = in.readString();
            V clip = type.cast(in.readParcelable(type.getClassLoader()));
            result.put(clipId, clip);
        }
        return result;
    }

    private static <V extends Parcelable> void writeClipMap(Parcel dest, int flags,  Map<String, V> map) {
        // The size comes first so the reader knows how many key/value pairs to read back.
        dest.writeInt(map.size());
        for (Map.Entry<String, V> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public PersonalClip getClip() {
        return clip;
    }

    public void setClip(PersonalClip clip) {
        this.clip = clip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.clipIds);
        writeClipMap(dest, flags, this.clipsById);
        dest.writeParcelable(clip, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayerClipSavingState> CREATOR = new Creator<PlayerClipSavingState>() {
        @Override
        public PlayerClipSavingState createFromParcel(Parcel in) {
            return new PlayerClipSavingState(in);
        }

        @Override
        public PlayerClipSavingState[] newArray(int size) {
            return new PlayerClipSavingState[size];
        }
    };
}
