// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;

public final class EventMessage implements Metadata.Entry {

  public final String schemeIdUri;
  public final String value;
  public final long id;

  public EventMessage(String schemeIdUri, String value, long id) {
    this.schemeIdUri = schemeIdUri;
    this.value = value;
    this.id = id;
  }
}
