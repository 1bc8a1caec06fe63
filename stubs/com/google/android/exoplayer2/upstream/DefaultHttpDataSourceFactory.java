// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Makes data sources that GET the URI with the user agent; a status outside 2xx fails the open. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

  private final String userAgent;

  /**
   * The meter is ignored here; the library's factory reports transfers to it.
   */
  public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    this.userAgent = userAgent;
  }

  @Override
  public HttpDataSource createDataSource() {
    return new HttpDataSource() {
      private HttpURLConnection connection;
      private InputStream in;

      @Override
      public long open(DataSpec dataSpec) throws IOException {
        // No connect or read timeout is set, unlike the library's 8 second defaults, so a stalled
        // server can block here.
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
          close();
          throw new InvalidResponseCodeException(code, dataSpec);
        }
        in = connection.getInputStream();
        long length = connection.getContentLengthLong();
        return length < 0 ? C.LENGTH_UNSET : length;
      }

      @Override
      public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = in.read(buffer, offset, readLength);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
      }

      @Override
      public void close() throws IOException {
        try {
          if (in != null) in.close();
        } finally {
          in = null;
          if (connection != null) connection.disconnect();
          connection = null;
        }
      }
    };
  }
}
