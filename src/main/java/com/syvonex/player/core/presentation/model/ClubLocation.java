/*
 * Plain holder for a club's place: an id, a name, coordinates and a place id, each read and
 * written through its own getter and setter with no checks.
 */
package com.syvonex.player.core.presentation.model;

/**
 * Where a club is. Every field stays null until its setter runs.
 */
public class ClubLocation {

    private String id;
    private String name;
    /**
     * Coordinates are boxed Doubles, so an unset one reads as null rather than 0.0, and unboxing
     * it into a double throws.
     */
    private Double latitude;
    private Double longitude;
    private String placeId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
