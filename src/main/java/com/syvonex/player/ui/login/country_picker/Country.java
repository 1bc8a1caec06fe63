/*
 * Holds a country code and a display name that are fixed after construction, and can be written to
 * a Parcel so that lists of countries can travel in a Bundle.
 */
package com.syvonex.player.ui.login.country_picker;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {
    /**
     * Parcel unmarshalling uses this CREATOR to rebuild Country objects, for example when reading
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<Country> CREATOR  = new Parcelable.Creator<Country>(){
        @Override
        public Country createFromParcel(Parcel source){
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size){
            return new Country[size];
        }
    };
    private final String code;
    private final String name;

    public Country(String code, String name){
        this.code = code;
        this.name = name;
    }

    protected Country(Parcel parcel){
        // Fields are read in the same order writeToParcel writes them, code then name; changing
        // one order without the other would swap the two values.
        this.code = parcel.readString();
        this.name = parcel.readString();
    }

    public String getCode(){
        return this.code;
    }

    public String getName(){
        return this.name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(this.code);
        parcel.writeString(this.name);
    }

    @Override
    public int describeContents(){
        return 0;
    }
}
