/*
 * Holds one club's id and name, filled by Gson from the JSON fields "id" and "name". The same
 * object can travel between Android components inside a Parcel and can be sorted
 * case-insensitively by name. The name is always written to the Parcel before the id, and the
 * Parcel constructor must read in that same order.
 */
package com.syvonex.player.ui.createEvent.picker.clubpicker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class ClubListItem implements Parcelable , Comparable{

    public static final Parcelable.Creator<ClubListItem> CREATOR = new
            Parcelable.Creator<ClubListItem>() {
                @Override
                public ClubListItem createFromParcel(final Parcel source) {
                    return new ClubListItem(source);
                }

                @Override
                public ClubListItem[] newArray(int size) {
                    return new ClubListItem[size];
                }
            };

    @Expose
    @SerializedName("name")
    private String clubName;

    @Expose
    @SerializedName("id")
    private String clubId;


    /**
     * Casts the argument to ClubListItem, so comparing with any other type throws
     * ClassCastException, then orders by name through the shared name comparator.
     */
    public int compareTo(Object o) {
        return compareByName((ClubListItem) o);
    }

    public ClubListItem(String id , String name){
        this.clubId = id;
        this.clubName = name;
    }

    public ClubListItem() {
    }

    /**
     * Reads the name and then the id, matching writeToParcel; changing only one of the two orders
     * would swap the fields.
     */
    protected ClubListItem(Parcel in) {
        this.clubName = in.readString();
        this.clubId = in.readString();
    }

    public int compareByName(ClubListItem o) {
        return NameComparator.byName.compare(this, o);
    }


    public static class NameComparator {
        public static Comparator<ClubListItem> byName = new Comparator<ClubListItem>() {
            @Override
            public int compare(ClubListItem lhs, ClubListItem rhs) {
                return compareNames(lhs, rhs);
            }

            public int compareNames(ClubListItem lhs, ClubListItem rhs) {
                // Compares names ignoring case. For example, "alpha" against "Beta" is negative,
                // and "ABC" equals "abc". A null name on either side throws NullPointerException.
                return lhs.clubName.compareToIgnoreCase(rhs.clubName);
            }
        };
    }

    public String getId() {
        return clubId;
    }

    public String getName() {
        return clubName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clubName);
        dest.writeString(this.clubId);
    }
}
