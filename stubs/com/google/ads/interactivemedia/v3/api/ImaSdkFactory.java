// Stand-in for com.google.ads.interactivemedia.v3.api.ImaSdkFactory (IMA SDK): not served by any
// registry here, and it needs Google's ad servers and a WebView. Its ads loader loads no ad: every
// requestAds is answered on the main looper through the AdErrorListeners, so content plays.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out one shared factory whose loader, unlike the IMA SDK's, never fetches the ad tag: each
 * requestAds posts one AdErrorEvent per error listener on the main looper, and the request,
 * container and settings keep nothing.
 */
public class ImaSdkFactory {

    private static final ImaSdkFactory instance = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return instance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader() {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

            @Override
            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                errorListeners.add(listener);
            }

            // Unlike the SDK, the listener is dropped.
            @Override
            public void addAdsLoadedListener(AdsLoadedListener listener) {
            }

            @Override
            public void contentComplete() {
            }

            @Override
            public void requestAds(AdsRequest request) {
                final AdError error = new AdError("No ad loaded: ads are not available here");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                            listener.onAdError(new AdErrorEvent() {
                                @Override
                                public AdError getError() {
                                    return error;
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            @Override
            public void setPlayer(VideoAdPlayer player) {
            }

            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            @Override
            public void setAdTagUrl(String adTagUrl) {
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
            }

            @Override
            public void setContentProgressProvider(ContentProgressProvider provider) {
            }
        };
    }
}
