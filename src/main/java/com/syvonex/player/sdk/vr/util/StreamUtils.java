/*
 * Reads a whole InputStream into a String using the platform default charset, and returns an empty
 * string if any read throws.
 */
package com.syvonex.player.sdk.vr.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
    public static String readAll(InputStream in){
        StringBuilder result = new StringBuilder();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The loop ends when read returns 0 or -1, and the stream is not closed here.
            for (int n; (n = in.read(b)) > 0; ) {
                buffer.write(b, 0, n);
            }
            result.append(new String(buffer.toByteArray()));

        } catch (Exception e) {
            return "";
        }

        return result.toString();
    }
}
