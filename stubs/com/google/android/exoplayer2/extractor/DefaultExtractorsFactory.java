// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2.extractor;

/** Nothing is extracted: the stand-in reads no media. */
public final class DefaultExtractorsFactory {
}
