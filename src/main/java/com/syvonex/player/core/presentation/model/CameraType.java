/*
 * Immutable pair of a camera type's value string and its localized display name.
 */
package com.syvonex.player.core.presentation.model;

public class CameraType {
    public final String value;
    public final String localizedName;

    public CameraType(String value, String localizedName) {
        this.value = value;
        this.localizedName = localizedName;
    }

}
