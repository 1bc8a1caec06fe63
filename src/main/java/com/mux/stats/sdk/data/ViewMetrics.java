/*
 * Declares a DataMap subtype whose body adds nothing to DataMap.
 */
package com.mux.stats.sdk.data;

public class ViewMetrics extends DataMap {
}
