package com.syvonex.player.core.presentation.model;

import com.google.gson.annotations.SerializedName;

/**
 * This enum class defines the available payment options for a user.
 */
public enum Payment {
    @SerializedName(value = "free")
    PAYMENT_FREE("free"),

    @SerializedName(value = "paid")
    PAYMENT_PAID("paid");

    private String text = null;

    Payment(String text) {
        this.text = text;
    }

    /**
     * Gives "free" or "paid". This enum has no string-to-constant lookup.
     */
    @Override
    public String toString() {
        return text;
    }

}
