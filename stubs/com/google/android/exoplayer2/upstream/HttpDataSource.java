// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

  interface Factory extends DataSource.Factory {

    @Override
    HttpDataSource createDataSource();
  }

  /** The server answered the request with a status outside 2xx. */
  final class InvalidResponseCodeException extends IOException {

    public final int responseCode;
    public final DataSpec dataSpec;

    public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
      super("Response code: " + responseCode);
      this.responseCode = responseCode;
      this.dataSpec = dataSpec;
    }
  }
}
