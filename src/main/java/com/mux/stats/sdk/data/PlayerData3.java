/*
 * Declares another DataMap subtype with no members beyond those it inherits.
 */
package com.mux.stats.sdk.data;

public class PlayerData3 extends DataMap {
}
