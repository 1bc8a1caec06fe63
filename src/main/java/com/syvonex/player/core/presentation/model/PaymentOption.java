/*
 * Payment option identified by a short key, with SUPPOSE_TO_PAY stored as stp.
 */
package com.syvonex.player.core.presentation.model;

/**
 * This enum class defines the available payment options for a user.
 */
public enum PaymentOption {
    FREE("free"),
    SUPPOSE_TO_PAY("stp"),
    PAID("paid");

    private final String key;

    PaymentOption(String key) {
        this.key = key;
    }

    public static PaymentOption fromString(String text) {
        if (FREE.key.equals(text)) {
            return FREE;
        }
        if (SUPPOSE_TO_PAY.key.equals(text)) {
            return SUPPOSE_TO_PAY;
        }
        if (PAID.key.equals(text)) {
            return PAID;
        }
        // Unlike the lenient parsers here, a null or unknown key throws instead of falling back,
        // and matching is case-sensitive, so Paid fails while paid succeeds.
        throw new RuntimeException("Can't get any payment option for key:" + text);

    }

    @Override
    public String toString() {
        return key;
    }
}
