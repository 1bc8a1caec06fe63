/*
 * An immutable parcelable highlight with a URL, a name, an id and a nullable active flag. The
 * Parcel constructor reads the fields in the order writeToParcel writes them, and CREATOR gives
 * Android that constructor.
 */
package com.syvonex.player.core.presentation.model.event;

import android.os.Parcel;
import android.os.Parcelable;

public class Highlight implements Parcelable {

    public final String url;
    public final String name;
    public final String id;
    public final Boolean isActive;

    public Highlight(String url, String name, String id, Boolean isActive) {
        this.url = url;
        this.name = name;
        this.id = id;
        this.isActive = isActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.id);
        // writeValue keeps a null Boolean across the round trip, which a single written byte could
        // not. readValue then returns either a Boolean or null.
        dest.writeValue(this.isActive);
    }

    protected Highlight(Parcel in) {
        this.url = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.isActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<Highlight> CREATOR = new Creator<Highlight>() {
        @Override
        public Highlight createFromParcel(Parcel source) {
            return new Highlight(source);
        }

        @Override
        public Highlight[] newArray(int size) {
            return new Highlight[size];
        }
    };
}
