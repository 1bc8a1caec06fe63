// Stand-in for the Youbora analytics library (com.npaw.youbora.lib6), which is not served here.
// It sends nothing over the network; the events an adapter reports are kept in order in events.
package com.npaw.youbora.lib6.adapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerAdapter {

    /** Event names in the order they were reported, e.g. "pause", "resume", "bitrate=800000". */
    public final List<String> events = new ArrayList<>();
}
