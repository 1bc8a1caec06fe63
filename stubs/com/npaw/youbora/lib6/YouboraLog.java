// Stand-in for the Youbora analytics library (com.npaw.youbora.lib6), which is not served here.
// It sends nothing over the network; the chosen level is only kept.
package com.npaw.youbora.lib6;

public class YouboraLog {

    public enum Level {
        VERBOSE
    }

    private static Level debugLevel;

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }
}
