/*
 * Converts a count in a given unit to bytes using powers of 1024, so KILOBYTES.toBytes(2) is 2048;
 * the double product is cast back to long.
 */
package com.syvonex.player.core.util;

public enum ByteUnit {
    BYTES(0),
    KILOBYTES(1),
    MEGABYTES(2),
    GIGABYTES(3),
    TERABYTES(4);

    private final int exponent;

    ByteUnit(int exponent) {
        this.exponent = exponent;
    }

    public long toBytes(long byteUnitSize) {
        return (long) (byteUnitSize * Math.pow(1024, exponent));
    }
}
