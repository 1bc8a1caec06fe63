// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

  public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
      DataSource.Factory baseDataSourceFactory) {
  }
}
