package com.mux.stats.sdk.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * DataMap for other container objects to extend
 */
public class DataMap implements MetadataContainer {

  protected ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

  /**
   * Merges other data into this data. Values from the other container replace existing ones.
   */
  @Override
  public void merge(MetadataContainer other) {
    if (other != null) {
      // Entries from other overwrite matching keys, and keys found only here stay. A null other is
      // ignored.
      values.putAll(other.getValues());
    }
  }


  /**
   * Gets constructed data
   */
  @Override
  public ConcurrentHashMap<String, String> getValues() {
    // Returns the live map, so changes made through it change this container.
    return this.values;
  }

}
