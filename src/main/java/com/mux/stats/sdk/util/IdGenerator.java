package com.mux.stats.sdk.util;

import java.util.Random;

/**
 * IdGenerator
 *
 * Generates ids for various purposes
 */
public class IdGenerator {

  /**
   * Creates a new uuid.
   */
  public static String newUuid() {
    Random r = new Random();
    // The fixed 4 and the y digit give the version-4 UUID layout.
    String template = "xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx";
    String id = "";
    for (int i = 0; i < template.length(); ++i) {
      int rv = (r.nextInt(16));
      switch (template.charAt(i)) {
        case 'x':
          id = id + Integer.toHexString(rv);
          break;
        case 'y':
          // Keeps the low two bits and sets the high bit, so this digit is always 8, 9, a or b.
          id = id + Integer.toHexString((rv & 0x3) | 0x8);
          break;
        default:
          id = id + template.charAt(i);
      }
    }
    return id;
  }

  /**
   * Generates short ids of six base-36 characters.
   */
  public static String newShortId() {
    Random r = new Random();
    // Padding with zeros and then keeping the last six characters always gives six. For example,
    // 35 becomes "z" and then "00000z".
    String l = "000000" + Integer.toString(r.nextInt() << 0, 36);
    return l.substring(l.length() - 6);
  }

} // class IdGenerator
