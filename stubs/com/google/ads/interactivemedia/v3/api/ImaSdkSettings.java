// Stand-in for com.google.ads.interactivemedia.v3.api.ImaSdkSettings (IMA SDK): not served by any
// registry here. No settings are read.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
