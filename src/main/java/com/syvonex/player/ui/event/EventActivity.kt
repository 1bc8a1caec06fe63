/*
 * Shows one event passed in the launching Intent: a player fragment in the content area and, in
 * portrait, a list of related events or clips below it, while sending analytics for what the user
 * does. onCreate reads the extras, builds eventProperties and reports OpenedPlayer; onStart then
 * either opens the full preview player when the page extra is 4, or lays the screen out for the
 * current orientation, and onConfigurationChanged lays it out again on rotation. Every analytics
 * event goes through onEvent, which holds it in a queue until the event is a highlight or
 * eventProperties has a ClubName; updateClubName adds that name and sends the queue. The companion
 * object builds the Intents whose extras onCreate reads.
 */
package com.syvonex.player.ui.event

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import com.crashlytics.android.Crashlytics
import com.syvonex.player.core.presentation.DataView
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.database.repository.EventCache.isHighlightEvent
import com.syvonex.player.ui.VideoDownloadActivity
import com.syvonex.player.ui.Refreshable
import com.syvonex.player.ui.ToolbarProvider
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.EventsListFragment
import com.syvonex.player.ui.feed.clip.ClipsListFragment
import com.syvonex.player.ui.main.NavigationActivity
import com.syvonex.player.core.util.DeepLinksHelper
import com.syvonex.player.core.util.DownloadPathHelper
import com.syvonex.player.core.analytics.MixpanelHelper
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import org.json.JSONObject
import syvonex.socialgoal.R
import java.util.HashMap
import java.util.LinkedList

class EventActivity : VideoDownloadActivity(), DataView<Any>, EventListener, ToolbarProvider {


    private var toolbar: Toolbar? = null
    private var listFragment: BaseFeedListFragment? = null
    /**
     * Copied from the event in onCreate and passed to EventsListFragment, so the list can leave
     * out the event that is already playing.
     */
    private var uniqueId: String? = null
    /**
     * Decides whether back and exitScreen rebuild the navigation task rather than simply
     * finishing; kept across recreation through the saved instance state.
     */
    private var deepLink: Boolean = false
    private var playerFragment: PlayerFragment? = null
    /**
     * Passed on to both fragments; in returnToNavigation, 0 maps to tab argument 0 and any other
     * value maps to 1.
     */
    private var index = 0
    /**
     * Set to -1 when the extra is missing. The value 4 selects the preview-player path in
     * onCreate, onStart and applyLayout, and 1 selects destination 8 in returnToNavigation.
     */
    private var navigationMenuPage = 0
    private var searchWord: String? = null
    private var redirectedFromNotification = false

    // Analytics events are held back until the club name is known
    private val pendingEvents = LinkedList<String>()
    /**
     * Keyed by event name, so when the same name is queued twice, the later properties replace the
     * earlier ones. Both queue entries are then sent with those later properties, because the map
     * is cleared only after the whole queue is drained.
     */
    private val pendingEventData = HashMap<String, JSONObject?>()

    /**
     * Read from the Intent on first access and cached after that; null when the "event" extra is
     * absent.
     */
    private val event: Event? by lazy { intent.getParcelableExtra<Event>("event") }

    /**
     * Stays true until landscape has been entered once, so the first portrait layout does not
     * report EnteredPortraitModePlayer; only a later return from landscape does.
     */
    private var suppressPortraitEvent = true
    var eventProperties: JSONObject = JSONObject()
        private set

    /**
     * Replaced by a fresh controller each time openPlayer runs.
     */
    private var playerViewHelper = ImmersiveModeController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // With no event, the user sees an error toast and the activity backs out. It returns
        // before setContentView, so none of the layout or analytics set-up below runs.
        if (intent != null) {
            navigationMenuPage = intent.getIntExtra("navigation_menu_page", -1)
            searchWord=intent.getStringExtra("extra_search_word")
            index = intent.getIntExtra("index", 0)
            deepLink = intent.getBooleanExtra("deep_link", false)
            redirectedFromNotification = intent.getBooleanExtra("extra_redirected_from_notification", false)
            if (event == null) {
                val toast = messenger.makeToast(R.string.application_error, 1, 1, 0.18f)
                toast?.show()
                onBackPressed()
                return
            } else {
                uniqueId = event!!.uniqueId
                if (deepLink) {
                    DeepLinksHelper(this).clearDeepLink()
                }
            }
        }

        setContentView(R.layout.activity_event)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Adds the event's name under a label chosen by its eventLabel, plus the general event
        // properties; later events build their properties on top of this object.
        eventProperties = MixpanelPropertyBuilder(dataStore, eventProperties)
                .putString(MixpanelHelper.getEventNameLabel(event!!.eventLabel), event!!.name)
                .putAll(MixpanelHelper.buildEventProperties(dataStore, event!!))
                .properties
        // Goes through onEvent, so for a non-highlight event it stays queued until updateClubName
        // supplies the club name.
        onEvent("OpenedPlayer", MixpanelHelper.buildProperties(dataStore, navigationMenuPage, event!!.eventLabel, eventProperties), event!!)

        // Preview mode attaches the immersive controller here; openPlayer, called from onStart,
        // attaches a new one again.
        if (navigationMenuPage == 4) {
            val frame = findViewById<FrameLayout>(R.id.playerFrame)
            playerViewHelper.attach(this, frame!!.rootView)
            playerViewHelper.setOrientation(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        toolbar = null
    }

    override fun onStart() {
        super.onStart()

        // onStart runs every time the activity returns to the foreground. Both paths look up
        // existing fragments by tag first, so fragments are not added twice.
        if (navigationMenuPage == 4) {
            openPlayer(event)
        } else {
            applyLayout(resources.configuration)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("bundle_deep_link", deepLink)
    }

    @Suppress("unused")
    fun playClip(clipId: String) {
        if (playerFragment != null) {
            playerFragment!!.playClip(clipId)
        }
    }

    /**
     * A deep-link launch, or a notification launch that is the only activity in its task, rebuilds
     * the navigation screen instead of finishing into an empty task.
     */
    fun exitScreen() {
        if (deepLink) {
            returnToNavigation()
        } else if (redirectedFromNotification && isTaskRoot) {
            returnToNavigation()
        } else {
            finish()
        }
    }

    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * showData hides the progress bar, and updateData below shows it again.
     */
    override fun showData(param: Any?) {
        findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
    }

    @Suppress("unused")
    override fun showEmpty() {
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        // While the fragment in R.id.content is Refreshable, back only calls its isReady() and the
        // activity stays open; the deep-link check is never reached.
        if (fragment != null && fragment is Refreshable) {
            fragment.isReady()
            return
        }
        if (deepLink) {
            returnToNavigation()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        applyLayout(newConfig)
        // The title text appearance is set again after each configuration change.
        toolbar?.setTitleTextAppearance(this, R.style.EventText)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        deepLink = savedInstanceState.getBoolean("bundle_deep_link", false)
    }

    override fun showError(error: String) {
        messenger.makeTextToast(error, 1, 1, 0.75f)
    }

    override fun showLoading2() {
    }

    override fun updateData(param: Any?) {
        findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE
    }

    override fun onEvent(eventName: String, properties: JSONObject, event: Event) {
        // `or` on Booleans evaluates both sides. The event is sent at once for highlights or once
        // ClubName is known; otherwise it is queued in arrival order.
        if (isHighlightEvent(event) or eventProperties.has("ClubName")) {
            getAnalytics().track(eventName, properties)
        } else {
            pendingEvents.add(eventName)
            if (properties != null) {
                pendingEventData[eventName] = properties
            }
        }
    }

    @Suppress("unused")
    fun playPersonalClip(clip: PersonalClip): Boolean {
        return if (playerFragment != null) {
            playerFragment!!.playPersonalClip(clip)
        } else false
    }

    @Suppress("unused")
    fun updateClubName(clubName: String): JSONObject {
        // Highlight events never get a ClubName. For them, onEvent sends everything at once when
        // passed this activity's event, so the queue is empty and the flush below does nothing.
        if (!isHighlightEvent(event)) {
            eventProperties = MixpanelPropertyBuilder(dataStore, eventProperties)
                    .putString("ClubName", clubName)
                    .properties
        }

        flushPendingEvents(eventProperties)

        return eventProperties
    }

    private fun returnToNavigation() {
        // Example: page 1 with index 3 gives createIntent(this, 8, 1); any other page with index 0
        // gives createIntent(this, 9, 0).
        val destinationViewType = if (navigationMenuPage == 1) 8 else 9
        val intent = if (index == 0) NavigationActivity.createIntent(this, destinationViewType, 0) else NavigationActivity.createIntent(this, destinationViewType, 1)
        // NEW_TASK together with CLEAR_TASK wipes the current task, so back from the navigation
        // screen cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun applyLayout(configuration: Configuration) {
        // Looked up by tag so that a fragment restored after recreation is reused rather than
        // duplicated.
        playerFragment = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG) as PlayerFragment?
        if (playerFragment == null) {
            playerFragment = PlayerFragment.newInstance(event, navigationMenuPage, index, navigationMenuPage == 4)
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content, playerFragment!!, PlayerFragment.TAG)
                    .commitAllowingStateLoss()
        }

        // Portrait shows the list and the action bar. Any other orientation hides the action bar
        // and reports landscape.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showAdditionalItems()
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
            trackLandscapeMode()
        }

        val frame = findViewById<FrameLayout>(R.id.playerFrame)
        // The player frame's size is recalculated for the new configuration on every layout pass.
        frame?.layoutParams = ScreenLayoutParams.createLinearParams(this, configuration)
    }

    private fun trackLandscapeMode() {
        val additionalView = findViewById<View>(R.id.additional_items)
        additionalView.visibility = View.GONE
        // From now on, going back to portrait reports EnteredPortraitModePlayer.
        suppressPortraitEvent = false

        val builder = MixpanelPropertyBuilder(dataStore, eventProperties)

        // Sport and event type are added only for non-highlight events; highlights carry just the
        // base and page properties.
        if (!isHighlightEvent(event)) {
            builder
                    .putString("SportType", event!!.sportType.toString())
                    .putString("EventType", event!!.eventType.toString())
        }

        builder.putAll(MixpanelHelper.buildProperties(dataStore, navigationMenuPage, event!!.eventLabel))

        onEvent("EnteredLandscapeModePlayer", builder.properties, event!!)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the dialog with tag "save_cut_clip_dialog", if it is showing, so
        // it can go on with the permission the user granted or denied.
        val dialogFragment = supportFragmentManager.findFragmentByTag("save_cut_clip_dialog")
        if (dialogFragment != null) {
            dialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showAdditionalItems() {

        if (isHighlightEvent(event)) {
            listFragment = supportFragmentManager.findFragmentByTag("ClipsListFragment") as ClipsListFragment?
            if (listFragment == null) {
                // A highlight event must be a PersonalClip, because its clipId seeds the clip
                // list; the cast relies on that.
                val clip = event as PersonalClip?
                listFragment = ClipsListFragment.newInstance(clip!!.clipId)
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.additional_items, listFragment!!, "ClipsListFragment")
                        .commitAllowingStateLoss()
            }
        } else {
            listFragment = supportFragmentManager.findFragmentByTag(EventsListFragment.TAG) as EventsListFragment?
            if (listFragment == null) {
                // The play mode comes from the event's downloadType and is passed as a string.
                // searchWord is null unless the search Intent set it.
                listFragment = EventsListFragment.newInstanceWithExclusion(index, navigationMenuPage, uniqueId, DownloadPathHelper.playModeFromType(event!!.downloadType).toString(),searchWord)
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.additional_items, listFragment!!, EventsListFragment.TAG)
                        .commitAllowingStateLoss()
            }
        }

        val additionalView = findViewById<View>(R.id.additional_items)
            additionalView.visibility = View.VISIBLE
            // Reported only after a landscape visit; see suppressPortraitEvent.
            if (!suppressPortraitEvent) {
            val builder = MixpanelPropertyBuilder(dataStore, eventProperties)
            if (!isHighlightEvent(event)) {
                builder
                        .putString("SportType", event!!.sportType.toString())
                        .putString("EventType", event!!.eventType.toString())
            }
            builder.putAll(MixpanelHelper.buildProperties(dataStore, navigationMenuPage, event!!.eventLabel))

            onEvent("EnteredPortraitModePlayer", builder.properties, event!!)
        }
    }

    private fun flushPendingEvents(parentProperties: JSONObject) {
        if (pendingEvents.size > 0) {

            if (isHighlightEvent(event) ) {
                // Queued events cannot exist for a highlight when onEvent received this activity's
                // event, because those are sent at once; reaching here with a highlight stops with
                // an exception.
                throw IllegalStateException("You shouldn't use this with clip")
            }

            while (pendingEvents.isNotEmpty()) {
                // poll takes names in the order onEvent queued them. Each gets its saved
                // properties plus the ClubName read from parentProperties.
                val eventName = pendingEvents.poll()
                val eventProperties = MixpanelPropertyBuilder(dataStore, pendingEventData[eventName])
                        .putString("ClubName", parentProperties.getString("ClubName"))
                        .properties
                // Only the names listed here are sent; any other queued name is logged and
                // dropped.
                when (eventName) {
                    "OpenedPlayer", "SwitchedPlayerMode", "EnteredPortraitModePlayer", "TagsVisibilityChanged",
                    "DownloadVideoFinished", "PlaybackFailed", "DownloadVideoStarted", "TagsChanged",
                    "TagSelected", "EnteredLandscapeModePlayer" -> getAnalytics().track(eventName, eventProperties)
                    else -> Log.e("EventActivity", " cant send event to mixpanel eventName = $eventName")
                }
            }

            // Cleared only after the loop, so repeated names all find their properties while the
            // queue drains.
            pendingEventData.clear()
        }
    }

    private fun openPlayer(event: Event?) {
        playerViewHelper = ImmersiveModeController()
        val playerFrame = findViewById<FrameLayout>(R.id.playerFrame)
        playerViewHelper.attach(this, playerFrame!!.rootView)
        playerViewHelper.setOrientation(0)
        supportActionBar?.hide()

        // An existing preview fragment is reused. A new one is added only when none exists.
        val existingPreview = supportFragmentManager.findFragmentByTag(previewTag) as PlayerFragment?
        if (existingPreview != null) {
            playerFragment = existingPreview
            return
        }
        playerFragment = PlayerFragment.newInstance(event, navigationMenuPage, index, true)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.content, playerFragment!!, previewTag)
                .addToBackStack(previewTag)
                .commitAllowingStateLoss()
    }

    companion object IntentFactory {

        @JvmField
        var previewTag = "EventActivity_Preview"

        /**
         * The three factories differ only in the extra each adds. A null event is reported to
         * Crashlytics, but the Intent is still built, and onCreate then shows the error toast and
         * leaves.
         */
        fun createIntent(context: Context, event: Event?, index: Int, deepLink: Boolean, navigationMenuPage: Int): Intent {
            if (event == null) {
                Crashlytics.logException(IllegalStateException("Event should be not null"))
            }
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            // The Parcelable? cast selects the Parcelable overload of putExtra, which takes null
            // as well.
            intent.putExtra("event", event as Parcelable?)
            intent.putExtra("index", index)
            intent.putExtra("deep_link", deepLink)
            return intent
        }

        fun createRedirectIntent(context: Context, event: Event?, index: Int, navigationMenuPage: Int, redirectedFromNotification: Boolean): Intent {
            if (event == null) {
                Crashlytics.logException(IllegalStateException("Event should be not null"))
            }
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event as Parcelable?)
            intent.putExtra("index", index)
            intent.putExtra("extra_redirected_from_notification", redirectedFromNotification)
            return intent
        }
        fun createSearchIntent(context: Context, event: Event?, index: Int, navigationMenuPage: Int,searchWord:String?):Intent{
            if (event == null) {
                Crashlytics.logException(IllegalStateException("Event should be not null"))
            }
            val intent = Intent(context, EventActivity::class.java)
            intent.putExtra("navigation_menu_page", navigationMenuPage)
            intent.putExtra("event", event as Parcelable?)
            intent.putExtra("index", index)
            intent.putExtra("extra_search_word",searchWord)
            return intent
        }
    }
}
