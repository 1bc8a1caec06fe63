/*
 * Enumerates sport types. Each constant pairs the lowercase text used by Gson and toString with an
 * integer timeInterval.
 */
package com.syvonex.player.core.presentation.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public enum SportType {

    @SerializedName("other")
    OTHER("other",0),

    @SerializedName("soccer")
    SOCCER("soccer",10),

    @SerializedName("basketball")
    BASKETBALL("basketball",5),

    @SerializedName("handball")
    HANDBALL("handball",5),

    @SerializedName("hockey")
    HOCKEY("hockey",5),

    @SerializedName("volleyball")
    VOLLEYBALL("volleyball",5),

    @SerializedName("beachvolleyball")
    BEACH_VOLLEYBALL("beachvolleyball",5),

    @SerializedName("rugby")
    RUGBY("rugby",10),

    @SerializedName("american_football")
    AMERICAN_FOOTBALL("american_football",10),

    @SerializedName("fieldhockey")
    FIELD_HOCKEY("fieldhockey",5),

    @SerializedName("rollerhockey")
    ROLLER_HOCKEY("rollerhockey",5),

    @SerializedName("futsal")
    FUTSAL("futsal",5),

    @SerializedName("wrestling")
    WRESTLING("wrestling",5),

    @SerializedName("lacrosse")
    LACROSSE("lacrosse",5),

    @SerializedName("gymnastics")
    GYMNASTIC("gymnastics",5),

    @SerializedName("baseball")
    BASEBALL("baseball",5),

    @SerializedName("undefined")
    UNDEFINED("undefined",5);

    private static final String TAG = SportType.class.getSimpleName();

    public final String text;
    /**
     * timeInterval is 10 for SOCCER, RUGBY and AMERICAN_FOOTBALL, 0 for OTHER, and 5 for every
     * other constant, including UNDEFINED.
     */
    public final int timeInterval;

    SportType(String text, int timeInterval) {
        this.text = text;
        this.timeInterval = timeInterval;
    }

    /**
     * Compares the text ignoring case against each constant, so "Soccer" returns SOCCER. Null or
     * unmatched text logs an error and returns UNDEFINED instead of throwing.
     */
    public static SportType fromString(String text) {
        if(text != null) {
            for (SportType b : SportType.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        Log.e(TAG, " Undefined sport type; SportType = " + text);
        return UNDEFINED;
    }

    /**
     * getName returns the same text as toString, the value used in serialized data.
     */
    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
