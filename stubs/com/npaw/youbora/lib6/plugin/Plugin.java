// Stand-in for the Youbora analytics library (com.npaw.youbora.lib6), which is not served here.
// It sends nothing over the network; it keeps its options and adapter, and a stop is recorded as
// an event of the adapter.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Plugin {

    private final Options options;
    private Context context;
    private PlayerAdapter adapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setAdapter(PlayerAdapter adapter) {
        this.adapter = adapter;
    }

    public PlayerAdapter getAdapter() {
        return adapter;
    }

    public void fireStop() {
        if (adapter != null) {
            adapter.events.add("stop");
        }
    }

    public void removeAdapter() {
        adapter = null;
    }
}
