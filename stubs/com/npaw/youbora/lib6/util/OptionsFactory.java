// Stand-in for the Youbora analytics library (com.npaw.youbora.lib6), which is not served here.
// It sends nothing over the network.
package com.npaw.youbora.lib6.util;

import android.content.Context;

import com.npaw.youbora.lib6.plugin.Options;

/** Hands out empty options; nothing is read from the context. */
public class OptionsFactory {

    private static final OptionsFactory INSTANCE = new OptionsFactory();

    public static OptionsFactory getInstance() {
        return INSTANCE;
    }

    public Options createOptions(Context context) {
        return new Options();
    }
}
