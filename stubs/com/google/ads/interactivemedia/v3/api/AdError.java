// Stand-in for com.google.ads.interactivemedia.v3.api.AdError (IMA SDK): not served by any registry
// here. Its message says why no ad was loaded.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
