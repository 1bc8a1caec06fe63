package com.mux.stats.sdk.util;

import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.util.Util;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends throwables to sentry as store events. Failures are only logged and are never rethrown to
 * the caller.
 */
public class ExceptionTracker {

  /**
   * Converts a stack trace to JSON suitable for the content of a sentry "stacktrace" entry
   *
   * @param elements the element trace to convert to JSON
   * @return a JSONObject containing the stacktrace formatted for sentry
   */
  private static JSONObject stackTraceToJson(StackTraceElement[] elements) throws JSONException {
    JSONArray frames = new JSONArray();
    // Frames keep the order from getStackTrace, with the most recent call first.
    for(int i=0;i<elements.length;i++) {
      StackTraceElement e = elements[i];
      JSONObject frame = new JSONObject();
      frame.put("filename", e.getFileName());
      frame.put("function", e.getMethodName());
      frame.put("module", e.getClassName());
      // getLineNumber gives a negative value when the line is unknown. It is passed through
      // unchanged.
      frame.put("lineno", e.getLineNumber());

      frames.put(frame);
    }

    JSONObject frameSet = new JSONObject();
    frameSet.put("frames", frames);
    return frameSet;
  }

  /**
   * Any exception while building or posting the event is caught and logged, so callers need no
   * handler of their own.
   */
  public static void report(Throwable t, String propertyKey) {
    try {
      String protocol = "https";
      Hashtable<String,String> headers = new Hashtable<String, String>();
      // The header timestamp is in milliseconds and is taken once for each report.
      headers.put("X-Sentry-Auth",
              "Sentry sentry_version=7,"
                      + "sentry_client=android-mux/0.1.0,"
                      + "sentry_timestamp=" + new Clock().nowMillis() + ","
                      + "sentry_key=YOUR_SENTRY_KEY,"
                      + "sentry_secret=YOUR_SENTRY_SECRET"
      );
      headers.put("Content-Encoding", "gzip");
      JSONObject eventObject = buildEvent(t, propertyKey);

      // buildEvent returns null when building fails, and then nothing is posted.
      if(eventObject != null) {
        URL url = new URL(protocol + "://sentry.io/api/YOUR_PROJECT_ID/store/");
        NetUtil.post(url, eventObject, headers);
      }
    } catch (Exception e) {
      Log.e("MuxExceptionTracker", e.getMessage(), e);
    }
  }

  /**
   * Builds an event JSON object to send to sentry
   *
   * @param t the throwable from where the error occurred
   * @param propertyKey the property key reported as a tag
   * @return the event JSON object to send to sentry, or null if it could not be built
   */
  private static JSONObject buildEvent(Throwable t, String propertyKey) {
    JSONObject eventObj = new JSONObject();
    try {
      // event_id
      eventObj.put("event_id", IdGenerator.newUuid().replace("-", ""));

      // logger
      eventObj.put("logger", "android-mux");

      // platform
      eventObj.put("platform", "java");

      // log level
      eventObj.put("level", "error");

      // timestamp
      TimeZone tz = TimeZone.getTimeZone("UTC");
      // The pattern yyyy-MM-dd'T'HH:mm:ss is formatted in UTC and has no zone suffix.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      df.setTimeZone(tz);
      eventObj.put("timestamp", df.format(new Date()));

      // SDK
      JSONObject sdk = new JSONObject();
      sdk.put("name", "android-mux");
      sdk.put("version", "0.1.0");
      eventObj.put("sdk", sdk);

      JSONObject exceptionWrapper = new JSONObject();
      JSONObject exception = new JSONObject();
      // Class.toString() puts "class " in front of the fully qualified name.
      exception.put("type", t.getClass().toString());
      // A null message leaves out the "value" key, because JSONObject.put removes a key when given
      // null.
      exception.put("value", t.getMessage());
      // The values array holds only this throwable. Its causes are not added.
      exception.put("stacktrace", stackTraceToJson(t.getStackTrace()));

      JSONArray vals = new JSONArray();
      vals.put(exception);
      exceptionWrapper.put("values", vals);

      eventObj.put("exception", exceptionWrapper);

      // Tags
      JSONObject tags = new JSONObject();
      tags.put("os_family", "Android");
      tags.put("os_architecture", Build.HARDWARE);
      // Gives the release name followed by the API level in parentheses.
      tags.put("os_version", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
      tags.put("device_manufacturer", Util.MANUFACTURER);
      tags.put("device_name", Build.MODEL);
      tags.put("exoplayer_version", "2.5.1");
      // A null propertyKey leaves out the tag, for the same reason as a null message.
      tags.put("property_key", propertyKey);
      eventObj.put("tags", tags);

      return eventObj;
    } catch (Exception e) {
      Log.e("MuxExceptionTracker", e.getMessage(), e);
    }
    // This is reached only after an exception inside the try block.
    return null;
  }

}
