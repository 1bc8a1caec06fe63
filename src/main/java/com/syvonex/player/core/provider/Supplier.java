package com.syvonex.player.core.provider;

/**
 * An interface is to provide some data source
 *
 * @param <T> is some data source
 */
public interface Supplier<T> {
    /**
     * Nothing here requires the result to be non-null or cached.
     */
    T get();
}
