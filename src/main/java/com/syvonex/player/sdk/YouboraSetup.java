/*
 * Builds a Youbora Options object for one stream. The constructor picks an account code from the
 * Environment2 value and fills the app, resource, device and one extra parameter; configure then
 * copies the title, live flag, rendition and init info from the PlayerStream. The with methods set
 * fields and return this, so they can be chained to overwrite values later, and getPlugin hands
 * out that same mutable Options.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class YouboraSetup {
    private final com.npaw.youbora.lib6.plugin.Options plugin;

    YouboraSetup(Context context, Environment2 environment, PlayerStream locator) {
        plugin = com.npaw.youbora.lib6.util.OptionsFactory.getInstance().createOptions(context);

        String code;
        // Switching on a null environment throws NullPointerException before the account code is
        // set.
        switch (environment) {
            case PRODUCTION:
                code = "YOUR_ACCOUNT_CODE";
                break;
            case STAGE:
                code = "YOUR_DEV_ACCOUNT_CODE";
                break;
            default:
                Log.w("YouboraAnalytics", "Can not find environment type :" + environment);
                code = "YOUR_DEV_ACCOUNT_CODE";
        }
        plugin.setAccountCode(code);
        plugin.setAppName(context.getPackageName());
        plugin.setContentResource(locator.getUrl());
        Log.d("YouboraAnalytics", "YouboraAnalytics: " + context.getPackageName() + "Code:" + code);

        // Device name
        plugin.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);

        // Plugin's Configuration
        plugin.setExtraparam1(String.valueOf(true));

        configure(locator);

    }

    public com.npaw.youbora.lib6.plugin.Options getPlugin() {
        return plugin;
    }

    public YouboraSetup withContentId(String id) {
        Log.d("YouboraAnalytics", "id: " + id);
        plugin.setContentId(id);
        // Every call also sets the content type to "Event", whatever the id.
        plugin.setContentType("Event");
        return this;
    }

    public YouboraSetup withLive(boolean isLive) {
        Log.d("YouboraAnalytics", "isLive: " + isLive);
        plugin.setContentIsLive(isLive);
        return this;
    }

    public YouboraSetup withVideoMode(StreamType videoMode) {
        // A StreamType not listed below leaves mode null, and that null is passed to
        // setContentRendition.
        String mode = null;
        switch (videoMode) {
            case HD:
                mode = "HD";
                break;
            case PANORAMIC:
                mode = "Pano";
                break;
            case HIGHLIGHT:
                mode = "Highlights";
                break;
        }
        Log.d("YouboraAnalytics", "videoMode: " + mode);
        plugin.setContentRendition(mode);
        return this;
    }

    private void configure(PlayerStream locator) {
        // Without a title neither the content id nor the live flag is set, so both keep the
        // Options defaults.
        if (locator.getTitle() != null) {
            withContentId(locator.getTitle());
            withLive(locator.isLiveStream());
        }
        withVideoMode(locator.getStreamType());
        // getInitInfo() must return non-null here, since toString() on null throws; it is also
        // called again for the log line.
        plugin.setContentMetadata(locator.getInitInfo().toString());
        Log.d("YouboraAnalytics", "initWith: " + locator.getInitInfo().toString());
    }
}
