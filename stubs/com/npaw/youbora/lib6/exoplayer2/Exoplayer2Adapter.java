// Stand-in for the Youbora analytics library's ExoPlayer 2 adapter (com.npaw.youbora.lib6), which
// is not served here. It sends nothing over the network and does not listen to the player; the
// calls it gets are kept as events.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Exoplayer2Adapter extends PlayerAdapter {

    private final SimpleExoPlayer player;
    private DefaultBandwidthMeter bandwidthMeter;

    public Exoplayer2Adapter(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public void firePause() {
        events.add("pause");
    }

    public void fireResume() {
        events.add("resume");
    }

    public void reportBitrate(int bitrate) {
        events.add("bitrate=" + bitrate);
    }

    public void dispose() {
        events.add("dispose");
    }
}
