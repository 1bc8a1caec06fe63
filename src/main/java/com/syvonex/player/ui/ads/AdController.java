/*
 * Connects the IMA ads SDK to a SyvonexProcessor player that draws ads onto a TextureView's
 * surface. The caller sets an ad tag URL and an optional progress provider, then calls requestAds.
 * The loader then delivers an AdsManager, whose events show or hide the ad container and start or
 * destroy the manager. The SDK drives playback through the videoAdPlayer field, which builds a
 * player only once the surface texture exists, holding an early load in pendingAdUrl until then.
 * When the surface is destroyed, release runs: it drops the listener and container and stops
 * playback.
 */
package com.syvonex.player.ui.ads;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.PlayerListener;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.sdk.StreamType;

import java.util.ArrayList;
import java.util.List;

public class AdController {

  /**
   * Receives every loader and manager error and every manager event before this class reacts to
   * them.
   */
  public interface AdEventCallback {

    void onAdError2(AdErrorEvent adErrorEvent);

    void onAdEvent2(AdEvent adEvent);
  }

  /**
   * Optional sink for debug text; log appends a newline to each message before writing it.
   */
  public interface Logger {

    void write(String text);
  }

  private final Context context;
  private final AdsLoader adsLoader;
  /**
   * Not final because release sets it to null; each later use checks for null first.
   */
  private ViewGroup adContainer;

  private String adTagUrl;
  private AdsManager adsManager;
  private final ImaSdkFactory sdkFactory;
  private AdEventCallback listener;

  /**
   * Callbacks the SDK registered through addCallback; player end and error notifications go to
   * each of them.
   */
  private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
  /**
   * Player for the current ad, replaced on each loadAd once a surface exists; release stops it but
   * keeps the reference.
   */
  private SyvonexProcessor player;
  private Animator visibilityAnimator;

  private ContentProgressProvider contentProgressProvider;
  /**
   * Set only when the TextureView reports its surface; loadAd cannot build a player without it.
   */
  private SurfaceTexture surfaceTexture;
  /**
   * URL of a load requested before the surface existed; it is consumed and cleared in
   * onSurfaceTextureAvailable.
   */
  private String pendingAdUrl;
  private final Logger logger;
  /**
   * Main-thread handler used to deliver player errors to the SDK callbacks.
   */
  private final Handler mainHandler;

  public AdController(final Context context, final ViewGroup adContainer,
      final TextureView textureView, final Logger logger) {
    // Missing context, container or texture view fails here through checkNotNull; the logger may
    // be null.
    SystemUtils.checkNotNull(context, "Can not create controller we context equal to null");
    SystemUtils.checkNotNull(adContainer, "Can not create controller we view group equal to null");
    SystemUtils.checkNotNull(textureView,
        "Can not create controller we textureView equal to null");

    this.logger = logger;

    this.adContainer = adContainer;
    this.context = context;
    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTextureParam,
          final int width, final int height) {
        surfaceTexture = surfaceTextureParam;

        // Replays a load that came in before the surface was ready, so that ad is not lost.
        if (pendingAdUrl != null) {
          videoAdPlayer.loadAd(pendingAdUrl);
          pendingAdUrl = null;
        }
      }

      @Override
      public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // Destroying the surface tears down the whole controller; returning true lets the
        // TextureView release the SurfaceTexture after this callback.
        release();
        return true;
      }

      @Override
      public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width,
          final int height) {
        // The current player receives the resized surface and its new width and height.
        if (player != null) {
          player.setTexture(surfaceTexture);
          player.setSurfaceSize(width, height);
        }
      }

      @Override
      public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // called every frame of the surface
      }
    });

    mainHandler = new Handler(Looper.getMainLooper());
    sdkFactory = ImaSdkFactory.getInstance();
    adsLoader = sdkFactory.createAdsLoader(context, sdkFactory.createImaSdkSettings());
    adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
      @Override
      public void onAdError(AdErrorEvent adErrorEvent) {
        // Loader errors include failed requests, which happen before any manager exists; the
        // container is hidden without a fade so content shows at once.
        if (listener != null) {
          listener.onAdError2(adErrorEvent);
        }
        setAdVisibility(GONE, false);
        log("Ad Error: " + adErrorEvent.getError().getMessage());
      }
    });
    adsLoader.addAdsLoadedListener(new AdsManagerLoadedHandler());
  }

  /**
   * Tells the loader the content has finished, so the SDK can schedule post-roll ads.
   */
  public void notifyContentComplete() {
    if (adsLoader != null) {
      adsLoader.contentComplete();
    }
  }

  /**
   * After this, setAdVisibility returns early and loadAd builds no player, because adContainer is
   * null; the loader itself stays alive.
   */
  public void release() {

    listener = null;

    if (player != null) {
      player.stop();
    }

    if (visibilityAnimator != null) {
      visibilityAnimator.cancel();
    }

    adContainer = null;

    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }
  }

  public void requestAds() {
    // A null or empty URL is rejected with IllegalArgumentException before anything is torn down.
    if (adTagUrl == null || "".equals(adTagUrl)) {
      throw new IllegalArgumentException("No VAST ad tag URL specified");
    }
    // The earlier manager is destroyed so its listeners stop driving the container; the field is
    // overwritten when the new manager loads.
    if (adsManager != null) {
      adsManager.destroy();
    }

    adsLoader.contentComplete();

    // Create the ad display container.
    AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
    adDisplayContainer.setPlayer(videoAdPlayer);
    adDisplayContainer.setAdContainer(adContainer);

    // Build the ad request.
    AdsRequest adsRequest = sdkFactory.createAdsRequest();
    adsRequest.setAdTagUrl(adTagUrl);
    adsRequest.setAdDisplayContainer(adDisplayContainer);

    // Passed as is, so it is null if setContentProgressProvider was never called.
    adsRequest.setContentProgressProvider(contentProgressProvider);

    adsLoader.requestAds(adsRequest);
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    this.contentProgressProvider = contentProgressProvider;
  }

  public void setEventCallback(final AdEventCallback listener) {
    this.listener = listener;
  }

  /**
   * The SDK drives this through the display container: it loads, plays, pauses, resumes and stops
   * the SyvonexProcessor and reports its progress.
   */
  private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
      log("addCallback" + videoAdPlayerCallback);
      callbacks.add(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {

      if (player != null) {
        // A non-positive getPlaybackPosition reports not ready; otherwise getPosition and
        // getPlaybackPosition become the update's current time and duration.
        if (player.getPlaybackPosition() <= 0) {
          return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        return new VideoProgressUpdate(player.getPosition(), player.getPlaybackPosition());
      }

      return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    @Override
    public void loadAd(String adUrl) {
      log("loadAd");

      // The previous ad's player is stopped before a new one is built or the URL is parked.
      if (player != null) {
        player.stop();
      }

      if (surfaceTexture == null) {
        // Only the latest URL is kept, so a second load before the surface appears replaces the
        // first.
        pendingAdUrl = adUrl;
      } else {
        final PlayerListener playerListener = new PlayerListener() {
          @Override
          public void onReady() {
            // not implemented
          }

          @Override
          public void onCompleted() {
            // not implemented
          }

          @Override
          public void onError(final Exception e) {

            // Errors are reposted to the main thread before the callbacks run, whereas state
            // changes below call the callbacks directly on the delivering thread.
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
                  videoAdPlayerCallback.onError();
                }
              }
            });
          }

          @Override
          public void onStateChanged(int playbackState) {
            for (VideoAdPlayerCallback videoAdPlayerCallback : callbacks) {
              // Only the ended state is forwarded, as onEnded on each registered callback; every
              // other state is ignored.
              switch (playbackState) {
                case 4: // playback ended
                  videoAdPlayerCallback.onEnded();
                  break;
              }
            }
          }

          @Override
          public void onPlayerChanged(SimpleExoPlayer exoPlayer) {
            // not implemented
          }
        };

        // Without a container no player is built, so player keeps its previous, stopped value. The
        // size comes from the container's current width and height, and the ad URL is registered
        // as the HD mode.
        if (adContainer != null) {
          player = new SyvonexProcessor.SyvonexProcessorBuilder(context).setSurfaceTexture(surfaceTexture)
              .setView(adContainer).setWidth(adContainer.getWidth())
              .setHeight(adContainer.getHeight())
              .addMode(StreamType.HD, Uri.parse(adUrl))
              .setPlayerListener(playerListener).build();
        }
      }
    }

    @Override
    public void pauseAd() {
      log("pauseAd");

      if (player != null) {
        player.pause();
      }
    }

    @Override
    public void playAd() {
      log("playAd");

      if (player != null) {
        player.start();
      }
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
      log("removeCallback" + videoAdPlayerCallback);
      // Removing a callback that was never added leaves the list unchanged.
      callbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void resumeAd() {
      log("resumeAd");

      if (player != null) {
        player.resume();
      }
    }

    @Override
    public void stopAd() {
      log("stopAd");

      if (player != null) {
        player.stop();
      }
    }
  };

  /**
   * Handle the ads managers loaded event.
   */
  private class AdsManagerLoadedHandler implements AdsLoader.AdsLoadedListener {

    @Override
    public void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {
      log("onAdsManagerLoaded");
      // The field is assigned before the null check, so a null manager also clears any previous
      // reference.
      adsManager = adsManagerLoadedEvent.getAdsManager();

      if (adsManager == null) {
        log("Ad manager is null. Exiting...");
        return;
      }

      // Manager errors are handled like loader errors: they are forwarded, then the container is
      // hidden without a fade.
      adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
          if (listener != null) {
            listener.onAdError2(adErrorEvent);
          }

          setAdVisibility(GONE, false);
          log("Ad Error: " + adErrorEvent.getError().getMessage());
        }
      });

      adsManager.addAdEventListener(new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
          // The callback sees every event first, including types the switch below ignores.
          if (listener != null) {
            listener.onAdEvent2(adEvent);
          }

          log("Event: " + adEvent.getType());

          switch (adEvent.getType()) {
            // A click hides the container at once, with no fade.
            case CLICKED:

              setAdVisibility(GONE, false);
              break;

            // A pause request fades the container in over 200 ms; a resume request fades it out.
            case CONTENT_PAUSE_REQUESTED:

              setAdVisibility(VISIBLE, true);
              break;

            case CONTENT_RESUME_REQUESTED:

              setAdVisibility(GONE, true);
              break;

            case LOADED:

              // Ads start as soon as they are loaded, without waiting on the caller.
              if (adsManager != null) {
                adsManager.start();
              }
              break;

            case ALL_ADS_COMPLETED:

              // After the last ad the manager is destroyed and cleared, so release and requestAds
              // skip it.
              if (adsManager != null) {
                adsManager.destroy();
                adsManager = null;
              }
              break;
          }
        }
      });

      // The listeners are attached before init, so events raised during initialisation reach them.
      adsManager.init();
    }
  }

  /**
   * Sets the container to VISIBLE or GONE, with an optional alpha fade. Any running fade is
   * cancelled first. It returns early if the container was released or is already in the requested
   * state.
   */
  private void setAdVisibility(final int visibility, final boolean animate) {
    if (adContainer == null) {
      log("Nothing to animate. Layout is null");
      return;
    }

    if (visibilityAnimator != null) {
      visibilityAnimator.cancel();
    }

    if (visibility == adContainer.getVisibility()) {
      log("Visibility is already in required state.. Nothing to change.. I'm leaving.." + visibility);
      return;
    }

    if (animate) {
      log("visibility " + visibility);

      if (adContainer != null) {
        // Showing: the container becomes VISIBLE at alpha 0, then fades to 1. Hiding: it starts at
        // alpha 1 and fades to 0, and GONE is applied only when the fade ends.
        if (visibility == VISIBLE) {
          adContainer.setVisibility(visibility);
        }
        adContainer.setAlpha(visibility == VISIBLE ? 0 : 1);
        visibilityAnimator =
          ObjectAnimator.ofFloat(adContainer, View.ALPHA, visibility == VISIBLE ? 1 : 0);
        visibilityAnimator.setDuration(200);
        visibilityAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animator) {
            // empty;
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            log("Animation Finished" + visibility);
            if (adContainer != null) {
              adContainer.setVisibility(visibility);
            }
          }

          @Override
          public void onAnimationCancel(Animator animator) {
            // empty;
          }

          @Override
          public void onAnimationRepeat(Animator animator) {
            // empty;
          }
        });
        visibilityAnimator.start();
      }
    } else {
      adContainer.setVisibility(visibility);
    }
  }

  /**
   * Text is dropped when no logger was given.
   */
  private void log(final String text) {
    if (logger != null) {
      logger.write(text + "\n");
    }
  }
}
