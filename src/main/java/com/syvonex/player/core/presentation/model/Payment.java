package com.syvonex.player.core.presentation.model;

import com.google.gson.a.c;

/**
 * This enum class defines the available payment options for a user.
 */
public enum Payment {
    @c(a = "free")
    PAYMENT_FREE("free"),

    @c(a = "paid")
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
