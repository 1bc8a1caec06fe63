package com.syvonex.player.ui.event

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.AnnouncementApi
import com.syvonex.player.core.database.repository.PreRollManager
import com.syvonex.player.core.presentation.ads.AdPresenter
import com.syvonex.player.core.presentation.ads.AdsListener
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.ad.Ad
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.ui.ads.AdController
import com.syvonex.player.ui.ads.AdScheduler
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer
import com.syvonex.player.ui.event.pre_roll.PreRollState
import io.realm.Realm
import syvonex.socialgoal.R

/**
 * The event's pre-roll and ads around the content PlayerFragment plays. The pre-roll (the event's
 * pre-roll link for its label, or the downloaded copy of it) plays first in its own player over
 * the content; the content starts once it has ended, failed or been stopped. When ads are on in the
 * settings, the event's announcements are loaded once the content plays, and AdScheduler asks
 * AdController for each ad as the content's position passes the ad's time.
 */
class PlayerPreRoll(private val fragment: Fragment, private val root: ViewGroup, private val event: Event,
                    private val startContent: () -> Unit) : PreRollPlayer.PreRollListener, AdsListener,
        AdController.AdEventCallback {

    private val component = SyvonexApplication.getInstance2().component
    private val handler = Handler()
    private var preRollView: View? = null
    private var preRollPlayer: PreRollPlayer? = null
    private var adPresenter: AdPresenter? = null
    private var adView: View? = null
    private var adController: AdController? = null
    private var adScheduler: AdScheduler? = null
    private var content: SyvonexProcessor? = null

    /** The content's position, handed to the ad schedule every second while the content plays. */
    private val positionTick = object : Runnable {
        override fun run() {
            val processor = content ?: return
            adScheduler?.onPosition(processor.playbackPosition)
            handler.postDelayed(this, 1000)
        }
    }

    init {
        val url = preRollUrl()
        if (url != null) {
            val view = LayoutInflater.from(root.context).inflate(R.layout.player_pre_roll, root, false) as FrameLayout
            root.addView(view)
            preRollView = view
            val player = PreRollPlayer(fragment.activity, component, view, this, url, event)
            preRollPlayer = player
            player.setVideoTitle(event.name)
            player.play()
        }
    }

    /** True while the pre-roll is shown; the content waits for it. */
    val isPlaying: Boolean
        get() = preRollPlayer != null

    /** The content plays in this processor: the event's ads are loaded for it, once. */
    fun onContentStarted(processor: SyvonexProcessor) {
        content = processor
        if (adPresenter == null && component.settings.ad) {
            val api = component.apiClientFactory.createService(component, AnnouncementApi::class.java)
            adPresenter = AdPresenter(this, api, event.uniqueId)
            adPresenter!!.onAttach()
        }
    }

    fun updateOrientation() {
        preRollPlayer?.updateOrientation()
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        releasePreRoll()
        adPresenter?.onDetach()
        adPresenter = null
        adController?.release()
        adController = null
        adScheduler = null
        adView?.let { root.removeView(it) }
        adView = null
        content = null
    }

    override fun onStateChanged(state: PreRollState) {
        if (state == PreRollState.ENDED || state == PreRollState.STOPPED || state == PreRollState.ERROR) {
            // Posted: the pre-roll reports from its own animation's end.
            handler.post {
                if (preRollPlayer != null) {
                    releasePreRoll()
                    startContent()
                }
            }
        }
    }

    override fun onFullscreenClick() {
        val activity = fragment.activity ?: return
        activity.requestedOrientation =
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onAdsLoaded(ads: List<Ad>) {
        if (ads.isEmpty() || adController != null) {
            return
        }
        val view = LayoutInflater.from(root.context).inflate(R.layout.player_ad, root, false) as ViewGroup
        root.addView(view)
        adView = view
        val controller = AdController(root.context, view, view.findViewById<TextureView>(R.id.ad_texture),
                AdController.Logger { Log.d(TAG, it) })
        controller.setEventCallback(this)
        adController = controller
        adScheduler = AdScheduler(ads, AdScheduler.AdDueListener { ad ->
            controller.setAdTagUrl(ad.url)
            controller.requestAds()
        })
        handler.post(positionTick)
    }

    override fun onAdsError(errorMessage: String) {
        Log.w(TAG, "No ads: $errorMessage")
    }

    override fun onAdError2(adErrorEvent: AdErrorEvent) {
        Log.w(TAG, "Ad error: " + adErrorEvent.error.message)
    }

    /** The content makes way for an ad while it plays. */
    override fun onAdEvent2(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> content?.pause()
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> content?.resume()
            else -> Log.d(TAG, "Ad event: " + adEvent.type)
        }
    }

    private fun releasePreRoll() {
        preRollPlayer?.release()
        preRollPlayer = null
        preRollView?.let { root.removeView(it) }
        preRollView = null
    }

    /** The pre-roll link for the event's label, or the local file it was downloaded to. */
    private fun preRollUrl(): String? {
        val url = PreRollManager.getPreRollUrl(event, event.eventLabel) ?: return null
        val realm = Realm.getDefaultInstance()
        try {
            return PreRollManager(realm).getLocalPathForUrl(url)
        } finally {
            realm.close()
        }
    }

    companion object {
        private const val TAG = "PlayerPreRoll"
    }
}
