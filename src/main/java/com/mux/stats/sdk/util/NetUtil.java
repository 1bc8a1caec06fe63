/*
 * Each call opens, writes and closes its own connection and blocks until the server answers.
 * Neither the response body nor the status value reaches the caller, so an error status returns
 * normally.
 */
package com.mux.stats.sdk.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Posts a JSON body with the given headers, gzipped when they name that Content-Encoding.
 */
public class NetUtil {

  public static void post(URL url, JSONObject body, Hashtable<String, String> headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      // Set before the caller's headers, so a Content-Type entry in headers replaces it.
      connection.setRequestProperty("Content-Type", "application/json");
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      OutputStream out = connection.getOutputStream();
      // Only an exact, case-sensitive "gzip" turns on compression; any other value is still sent
      // as a header.
      if ("gzip".equals(headers.get("Content-Encoding"))) {
        out = new GZIPOutputStream(out);
      }
      try {
        out.write(body.toString().getBytes("UTF-8"));
      } finally {
        // Closing the gzip stream writes its trailer before the status is read.
        out.close();
      }
      connection.getResponseCode();
    } finally {
      connection.disconnect();
    }
  }

}
