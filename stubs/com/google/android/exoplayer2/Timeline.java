// Stand-in for ExoPlayer 2 (2.5 shape), which is not served here. It decodes nothing.
package com.google.android.exoplayer2;

public abstract class Timeline {

  public abstract int getWindowCount();

  public abstract Window getWindow(int windowIndex, Window window);

  public abstract int getPeriodCount();

  public abstract Period getPeriod(int periodIndex, Period period);

  public static final class Window {

    public boolean isSeekable;
    public boolean isDynamic;
    /**
     * Package-private here, unlike ExoPlayer's public field, so only classes in this package can
     * set it.
     */
    long durationUs;

    public long getDurationMs() {
      return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
    }
  }

  public static final class Period {

    long durationUs;

    public long getDurationMs() {
      return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
    }
  }
}
