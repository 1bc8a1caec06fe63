/*
 * Picks a base server URL for an Environment2 value once, in the constructor, and keeps it. STAGE
 * gets the stage host; PRODUCTION and any other value get the production host, and other values
 * also log a warning. A null value throws when the switch runs.
 */
package com.syvonex.player.sdk;

import android.util.Log;

class ServerUrlProvider {
	private final String url;

	public final Environment2 serverType;

	ServerUrlProvider(Environment2 serverType) {
		this.serverType = serverType;
		this.url = resolveUrl(serverType);
	}

	private String resolveUrl(Environment2 serverType) {

		String url;
		switch (serverType) {
			case STAGE:
				url = "https://stage-mobile-sdk.example";
				break;
			case PRODUCTION:
				url = "https://mobile-sdk.example";
				break;
			default:
				url = "https://mobile-sdk.example";
				Log.w("ServerUrlProvider", "Can not find url for server type:" + serverType);
		}
		return url;
	}

	String getUrl() {
		return url;
	}
}
