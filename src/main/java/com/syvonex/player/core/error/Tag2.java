/*
 * Holds one name string, fixed at construction in a public final field.
 */
package com.syvonex.player.core.error;

public class Tag2 {

  public final String name;

  public Tag2(String name) {
    this.name = name;
  }
}
