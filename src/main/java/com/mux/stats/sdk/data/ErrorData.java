/*
 * Declares a DataMap subtype that adds no fields or methods of its own.
 */
package com.mux.stats.sdk.data;

public class ErrorData extends DataMap {
}
