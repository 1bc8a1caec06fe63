/*
 * Two deployment targets; YouboraSetup maps each one to an analytics account code.
 */
package com.syvonex.player.sdk;

public enum Environment2 {
    PRODUCTION,
    STAGE
}
