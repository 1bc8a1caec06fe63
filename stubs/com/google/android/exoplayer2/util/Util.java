// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

  public static final String MANUFACTURER = Build.MANUFACTURER;

  private Util() {}

  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
        + ") ExoPlayerLib/2.5.1";
  }

  /** The stream type told by a file name's extension. */
  public static int inferContentType(String fileName) {
    fileName = fileName.toLowerCase(Locale.US);
    if (fileName.endsWith(".mpd")) {
      return C.TYPE_DASH;
    } else if (fileName.endsWith(".m3u8")) {
      return C.TYPE_HLS;
    } else if (fileName.endsWith(".ism") || fileName.endsWith(".isml")) {
      return C.TYPE_SS;
    }
    // Unlike the library, names ending .ism/manifest or .isml/manifest land here as TYPE_OTHER
    // rather than TYPE_SS.
    return C.TYPE_OTHER;
  }
}
