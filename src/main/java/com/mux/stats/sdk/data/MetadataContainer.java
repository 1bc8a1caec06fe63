package com.mux.stats.sdk.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An abstract data container for our tracking data
 */
public interface MetadataContainer {

  /**
   * Copies the other container's values into this one.
   */
  void merge(MetadataContainer other);

  /**
   * Keys are short codes, and every value is stored as a string.
   */
  ConcurrentHashMap<String, String> getValues();

}
