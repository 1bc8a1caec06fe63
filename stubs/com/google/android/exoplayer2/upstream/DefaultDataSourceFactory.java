// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Makes data sources that read file URIs (and paths) themselves and any other URI through the base factory's source. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

  private final DataSource.Factory baseDataSourceFactory;

  /**
   * The context and meter are ignored, unlike the library, which reads asset and content URIs
   * itself and reports transfers to the meter.
   */
  public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
      DataSource.Factory baseDataSourceFactory) {
    this.baseDataSourceFactory = baseDataSourceFactory;
  }

  @Override
  public DataSource createDataSource() {
    return new DataSource() {
      private InputStream file;
      private DataSource base;

      @Override
      public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
          FileInputStream in = new FileInputStream(dataSpec.uri.getPath());
          file = in;
          return in.getChannel().size();
        }
        base = baseDataSourceFactory.createDataSource();
        return base.open(dataSpec);
      }

      @Override
      public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (base != null) return base.read(buffer, offset, readLength);
        int read = file.read(buffer, offset, readLength);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
      }

      @Override
      public void close() throws IOException {
        try {
          if (file != null) file.close();
          if (base != null) base.close();
        } finally {
          file = null;
          base = null;
        }
      }
    };
  }
}
