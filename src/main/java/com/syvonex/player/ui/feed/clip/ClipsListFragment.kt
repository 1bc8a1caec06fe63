/*
 * Shows a list of personal clips and runs per-clip actions from popup menus: rename, delete,
 * remove a download, download, publish a highlight, and share by link, WhatsApp, Facebook or as a
 * video file. ClipsPresenter refills clipList, which ClipsAdapter draws. ClipCountPresenter
 * supplies a label count that, together with the tab index, sets the adapter's hasStartNow flag.
 * Each action raises the clip's counter in progressCounts and builds a presenter whose callback
 * ends in finishClipAction, which lowers the counter, redraws the row and reloads the list. The
 * EventBus subscription and the list and count presenters are set up in onCreateView and released
 * in onDestroyView.
 */
package com.syvonex.player.ui.feed.clip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.internal.Utils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.syvonex.player.RealmConnection
import com.syvonex.player.RealmProvider
import com.syvonex.player.core.analytics.MixpanelHelper
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.clipevent.ClipDeleteConfirmedEvent
import com.syvonex.player.core.clipevent.ClipDefaultSharingDialogPresentedEvent
import com.syvonex.player.core.clipevent.MyClipsItemSelectedEvent
import com.syvonex.player.core.clipevent.ClipRenameConfirmedEvent
import com.syvonex.player.core.clipevent.ClipShareFacebookCanceledEvent
import com.syvonex.player.core.clipevent.ClipShareFacebookFailedEvent
import com.syvonex.player.core.clipevent.ClipShareFacebookCompletedEvent
import com.syvonex.player.core.clipevent.ClipDeleteSelectedEvent
import com.syvonex.player.core.clipevent.ClipDownloadSelectedEvent
import com.syvonex.player.core.clipevent.ClipDeleteDownloadConfirmedEvent
import com.syvonex.player.core.clipevent.ClipShareFacebookSelectedEvent
import com.syvonex.player.core.clipevent.ClipShareLinkSelectedEvent
import com.syvonex.player.core.clipevent.ClipDeleteDownloadSelectedEvent
import com.syvonex.player.core.clipevent.ClipRenameSelectedEvent
import com.syvonex.player.core.clipevent.ClipShareWhatsAppSelectedEvent
import com.syvonex.player.core.analytics.highlight.HighlightFromClipsStartNowEvent
import com.syvonex.player.core.analytics.PlayerTypes
import com.syvonex.player.core.analytics.PlayerTypes.ClipScreen
import com.syvonex.player.core.analytics.PlayerTypes.ShareTarget
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.share.ShareClipEntity
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.model.CachedItem
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.panorama.SourceSelector
import com.syvonex.player.core.presentation.panorama.clips2.RemoveClipPresenter
import com.syvonex.player.core.presentation.panorama.clips2.ClipStringView
import com.syvonex.player.core.presentation.panorama.clips2.ClipDownloadPresenter
import com.syvonex.player.core.presentation.panorama.clips2.ClipStringListView
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdatePresenter
import com.syvonex.player.core.presentation.panorama.clips2.ClipUpdateView
import com.syvonex.player.core.presentation.panorama.clips.ClipCountPresenter
import com.syvonex.player.core.presentation.panorama.clips.ClipCountView
import com.syvonex.player.core.presentation.panorama.clips.ClipsPresenter
import com.syvonex.player.core.presentation.panorama.clips.PersonalClipsView
import com.syvonex.player.core.presentation.download.PersonalClipDownloadPresenter
import com.syvonex.player.core.presentation.download.EventClipView
import com.syvonex.player.core.presentation.highlight.PersonalHighlightPresenter
import com.syvonex.player.core.presentation.highlight.PersonalHighlightView
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.permission.PermissionRequestHandler
import com.syvonex.player.core.presentation.permission.PermissionHost
import com.syvonex.player.core.presentation.share.ShareClipLinkPresenter
import com.syvonex.player.core.presentation.share.ShareClipLinkView
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.util.SingleClickTracker
import com.syvonex.player.event.ClipUpdatedEvent
import com.syvonex.player.presentation.download.AndroidDownloader
import com.syvonex.player.presentation.download.DownloadViewRegistry
import com.syvonex.player.presentation.clips.ClipsCountPreferences
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.FeatureToggles
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.popup.FeedCardPopupMenu
import com.syvonex.player.ui.highlight.clip.HighlightActivity
import com.syvonex.player.ui.sport.EndlessScrollListener
import com.syvonex.player.auth.BlankTextChecker
import com.syvonex.player.auth.FacebookShareHelper
import com.syvonex.player.auth.ClipSharer
import io.branch.referral.Branch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import syvonex.socialgoal.R
import java.io.File
import java.util.LinkedList

/** Contains operation impls for personal clip */
class ClipsListFragment : BaseFeedListFragment(), PersonalClipsView, EventClipView, PermissionHost {
    /**
     * Built in onCreateView for the REMOTE_CLIPS label. It is re-run after a label is added or
     * removed and after a clip is deleted, so labelCount stays current.
     */
    private lateinit var getClipsCountPresenter: ClipCountPresenter
    /**
     * Holds the share target chosen last: 12 is set by the link listener, 11 by WhatsApp and 10 by
     * Facebook. shareCallback reads it when the link arrives, and null matches no branch there.
     */
    private var sharingFlow: Int? = null
    /**
     * Set only by clipsCountView.showClipCount and read by isHighlight, so it stays 0 until the
     * first count arrives.
     */
    private var labelCount: Int = 0
    private lateinit var adapter: ClipsAdapter
    private lateinit var clipsPresenter: ClipsPresenter
    private var renameDialog: RenameClipDialog? = null
    private var renamePresenter: ClipUpdatePresenter? = null
    private var deleteClipPresenter: RemoveClipPresenter? = null
    private var removeDownloadPresenter: ClipDownloadPresenter? = null
    private var downloadPresenter: PersonalClipDownloadPresenter? = null
    private var shareClipPresenter: ShareClipLinkPresenter? = null
    /**
     * Read from the arguments in onCreateView, passed to ClipsPresenter and returned as the feed
     * tag; null when newInstance got no id.
     */
    private var clipId: String? = null

    private val clipList = ArrayList<PersonalClip>()
    /**
     * Per-clip counters, keyed by clipId, of actions still running, shared with ClipsAdapter.
     * incrementProgress adds one when an action starts and finishClipAction removes one when it
     * reports back.
     */
    private val progressCounts = HashMap<String, Int>()
    /**
     * Refilled by showUser from the user's admin clubs, and left empty when the user has none.
     */
    private val adminClubs = LinkedList<Club>()

    private lateinit var clipsRepositoryProvider: Supplier<PersonalClipRepository>

    /**
     * Set once in onCreateView from whether WhatsApp is installed. Only the value true adds the
     * WhatsApp share listener.
     */
    private var isShareAllowed: Boolean? = null

    /**
     * Receives results from getClipsCountPresenter. A count result sets labelCount and redraws the
     * whole adapter, because isHighlight depends on that count.
     */
    private val clipsCountView = object : ClipCountView {
        override fun hideCount() {
            this@ClipsListFragment.showData(EventLabel.CLIPS)
        }

        override fun showError(message: String?) {
            // Forces the message to non-null, so a null error message from the count presenter
            // throws here.
            this@ClipsListFragment.showError(message!!)
        }

        override fun showClipCount(labels: List<EventLabel>, count: Int) {
            labelCount = count
            // labelCount was set on the line above, so isHighlight already sees the new count. For
            // example, with tabIndex 0 and count 2 it yields true.
            adapter.hasStartNow = isHighlight
            adapter.notifyDataSetChanged()
        }

        override fun showEmpty() {}
    }

    private val mixpanel by lazy { commonFactory.analytics }

    private val eventTracker = SingleClickTracker()

    /**
     * Shared by every rename presenter. Success and failure both end the clip's pending action, so
     * the row's counter drops either way.
     */
    private val clipUpdateCallback = object : ClipUpdateView {
        override fun showUpdateError(clipId: String) {
            finishClipAction(clipId)
        }

        override fun showUpdatedClip(updated: PersonalClip) {
            finishClipAction(updated.clipId)
        }

        override fun showError(error: String) {
            commonFactory.toastProvider.showText(error, 1, 1)
        }

        override fun showEmpty() {}
    }

    /**
     * The Realm access handed to the download, remove-download, and download-start presenters, and
     * to ClipsPresenter as its second provider.
     */
    private val realmProviderValue = RealmProvider(RealmDbHelper.getRealmConfig(), "Realm")

    private val downloadManager by lazy {
        AndroidDownloader(commonFactory.downloadManager)
    }

    /**
     * Receives results from publicationHighlightPresenter. Either kind of highlight redraws the
     * clip's row and reloads the list; the clip argument is forced non-null.
     */
    private val publicationHighlightView by lazy {
        object : PersonalHighlightView {
            override fun showClipHighlight(personalClip: PersonalClip?) {
                notifyClipChanged(personalClip!!.clipId)
                clipsPresenter.onAttach()
            }

            override fun showServerHighlight(personaiClip: PersonalClip?) {
                notifyClipChanged(personaiClip!!.clipId)
                clipsPresenter.onAttach()
            }

            override fun showEmpty() {
                this@ClipsListFragment.showData(EventLabel.CLIPS)
            }

            override fun showError(s: String?) {
                this@ClipsListFragment.showError(s)
            }
        }
    }

    /**
     * Created on first publish, so the access token is read at that moment. It needs
     * clipsRepositoryProvider, which onCreate sets, so it must not be touched before onCreate.
     */
    private val publicationHighlightPresenter by lazy {
        val service = commonFactory.apiClientFactory.createService(commonFactory.apiHelper,
                EventApi::class.java, commonFactory.authStorage.getAccessToken(),
                GsonHolder.getGson())
        PersonalHighlightPresenter(publicationHighlightView, service, commonFactory.schedulerProvider,
                commonFactory.timeoutHelper, clipsRepositoryProvider,
                commonFactory.errorProcessor)
    }

    /**
     * Taken from the host context in onAttach and given to the adapter as its progress listener in
     * onCreateView.
     */
    private var downloadNotifier: DownloadViewRegistry? = null
        private set
    private lateinit var cutClipService: ClipsApi
    /**
     * Exists only when the Facebook toggle was on in onCreateView. Facebook sharing passes it
     * along, and onActivityResult forwards results to it.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Receives results from ClipDownloadPresenter when a local download is removed. Both item
     * callbacks end the clip's pending action, and errors go to cutClipCallback's toast.
     */
    private val removeDownloadCallback = object : ClipStringListView {
        fun onPermissionDenied() {
            cutClipCallback.onPermissionDenied()
        }

        override fun showEmpty() {
            cutClipCallback.showEmpty()
        }

        override fun showItem(clipId: String) {
            finishClipAction(clipId)
        }

        override fun showItemRemoved(clipId: String) {
            finishClipAction(clipId)
        }

        override fun onPermissionGranted() {}

        override fun onSuccess(result: String) {}

        override fun onStart() {}

        override fun showError(error: String) {
            cutClipCallback.showError(error)
        }

        fun showPermissionRationale(message: String) {
            // Closes any visible dialog first, so only one fragment dialog is open at a time.
            dialog?.takeIf { it.isShowing }?.dismiss()
            if (context != null) {
                dialog = AlertDialog.Builder(context!!, R.style.AlertDialog)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_storage_message)
                        .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                        .setPositiveButton(R.string.ok_text) { _, _ -> removeDownloadPresenter!!.onAttach() }
                        .show()
            }
        }
    }

    private val schedulersFactory by lazy { commonFactory.schedulerProvider }

    /**
     * Created on first use with the storage-write permission and request code 1. context is forced
     * here, so the first use must happen while the fragment is attached.
     */
    private val permissionHandler by lazy {
        PermissionRequestHandler(context!!, this, "android.permission.WRITE_EXTERNAL_STORAGE", 1)
    }

    private val featuresValue = FeatureToggles()

    /**
     * Receives results from RemoveClipPresenter. A removal ends the pending action and also
     * re-runs the clip count, since deleting a clip can change the label count.
     */
    private val cutClipCallback = object : ClipStringView {
        fun showPermissionRationale(clipId: String) {
            dialog?.takeIf { it.isShowing }?.dismiss()
            val currentContext = context
            if (currentContext != null) {
                dialog = AlertDialog.Builder(currentContext, R.style.AlertDialog)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_storage_message)
                        .setNegativeButton(R.string.dialog_cancel) { _, _ -> showItem(clipId) }
                        .setPositiveButton(R.string.ok_text) { _, _ -> deleteClipPresenter?.onAttach() }
                        .show()
            }
        }

        fun onPermissionDenied() {
            commonFactory.toastProvider.showToast(R.string.permission_not_granted, 1, 1)
        }

        override fun showItem(clipId: String) {
            finishClipAction(clipId)
        }

        override fun showItemRemoved(clipId: String) {
            finishClipAction(clipId)
            getClipsCountPresenter.onAttach()
        }

        override fun onPermissionGranted() {}

        override fun onSuccess(result: String) {}

        override fun onStart() {}

        override fun showError(error: String) {
            commonFactory.toastProvider.showText(error, 1, 1)
        }

        override fun showEmpty() {}
    }

    /**
     * Row actions handed to ClipsAdapter. A click opens the clip menu and a long click opens the
     * share menu.
     */
    private val clipActionListener = object : PersonalClipActions {
        override fun onRefresh() {
            // Opens HighlightActivity and logs the start-now analytics event.
            startActivity(Intent(activity, HighlightActivity::class.java))
            HighlightFromClipsStartNowEvent().sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
        }

        override fun onClipDelete(item: PersonalClip) {
            // Only clips with an HD source open in EventActivity, with CLEAR_TOP so an existing
            // instance is reused. Other clips get a not-available toast.
            if (SourceSelector(item).isAvailable(StreamType.HD)) {
                MyClipsItemSelectedEvent(item.isDownloaded, item).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
                val intent = EventActivity.createSearchIntent(context!!, item, tabIndex, generalNavigation, "")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity!!.startActivity(intent)
            } else {
                messenger.showToast(R.string.error_clip_not_available, 1, 1)
            }
        }

        override fun onClipClick(view: View, item: PersonalClip) {
            showClipMenu(view, item)
        }

        override fun onClipLongClick(view: View, event: PersonalClip) {
            showShareMenu(view, event)
        }
    }

    /**
     * Gets the shared link for a clip and hands it on by sharingFlow. With no link in the
     * response, it only logs.
     */
    private val shareCallback = object : ShareClipLinkView {
        override fun showSharedClip(shareClipEntity: ShareClipEntity, clip: PersonalClip) {
            val sharedLink = shareClipEntity.data?.sharedLink
            if (sharedLink != null) {
                when (sharingFlow) {
                    12 -> {
                        // A null package lets ClipSharer show its default chooser, and this is the
                        // only flow that logs the dialog-presented event.
                        ClipSharer().shareClip(activity, sharedLink, clip, messenger, null)
                        ClipDefaultSharingDialogPresentedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                                MixpanelPropertyBuilder(exceptionLogger))
                    }
                    11 -> ClipSharer().shareClip(activity, sharedLink, clip, messenger, "com.whatsapp")
                    10 -> {
                        val hostActivity = activity
                        if (hostActivity != null) {
                            // For Facebook, a Branch deep link is built from the shared link
                            // first. Only when Branch reports no error is the generated url
                            // shared, with a callback that logs cancel, failure or success.
                            ClipSharer().generateClipLink(hostActivity, sharedLink, clip,
                                    Branch.BranchLinkCreateListener { url, error ->
                                        if (error == null) {
                                            Log.d(TAG, " Deep link generated: url = $url")
                                            FacebookShareHelper.shareLink(this@ClipsListFragment, url,
                                                    callbackManager, createFacebookCallback(clip))
                                        }
                                    })
                        }
                    }
                    else -> Log.e(TAG, "Sharing flow not defined; sharingFlow = $sharingFlow")
                }
            } else {
                Log.e(TAG, "Can't share current clip. Url not exists")
            }
        }

        override fun showError(clip: PersonalClip) {
            // A failure counts as a Facebook failure for analytics only when the Facebook flow was
            // active; the sharing-failed toast appears for every flow.
            if (sharingFlow == 10) {
                ClipShareFacebookFailedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
            }
            messenger.showDelayed(R.string.sharing_failed, 1, 1, 0.18f)
        }

        override fun showError(message: String?) {
            messenger.makeTextToast(message, 1, 1, 0.18f)
        }

        override fun showEmpty() {}
    }

    /**
     * Builds the Facebook result handler for one clip. Each outcome sends its own analytics event
     * tagged with the MY_CLIPS screen, then logs under the helper's tag.
     */
    fun createFacebookCallback(clip: PersonalClip): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                ClipShareFacebookCanceledEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
                Log.e(FacebookShareHelper.getTag(), " Sharing canceled")
            }

            override fun onError(error: FacebookException) {
                ClipShareFacebookFailedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
                Log.e(FacebookShareHelper.getTag(), error.localizedMessage)
            }

            override fun onSuccess(result: Sharer.Result) {
                ClipShareFacebookCompletedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
                Log.d(FacebookShareHelper.getTag(), "onSuccess")
            }
        }
    }

    /**
     * A reload resets the presenter's clips instead of adding more pages.
     */
    override fun loadData() {
        clipsPresenter.resetClips()
    }

    override fun getFeedTag(): String? {
        return clipId
    }

    /**
     * The adapter owns its header and footer counts, and the base feed code reads them through
     * these overrides.
     */
    override fun getHeaderCount(): Int {
        return adapter.headerCount
    }

    override fun getFeedAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getFooterCount(): Int {
        return adapter.footerCount
    }

    /**
     * A label change can move labelCount across zero, so the count is fetched again.
     */
    fun onLabelAdded(label: EventLabel?) {
        getClipsCountPresenter.onAttach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needed so the Facebook SDK receives the share dialog's result. Without it the callback
        // from createFacebookCallback would never run.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement DownloadViewRegistry, or this cast throws. onCreateView relies
        // on the value being set here, because it forces it non-null.
        downloadNotifier = context as DownloadViewRegistry
    }

    /**
     * Any clip update posted on EventBus reloads the whole list. It arrives only between
     * onCreateView and onDestroyView, while the fragment is registered.
     */
    @Subscribe
    fun onClipUpdated(event: ClipUpdatedEvent) {
        clipsPresenter.onAttach()
    }

    /**
     * Matches a finished download to the shown clip whose clipId equals the item's title. It
     * copies the subtitle into hdLocalPath and the timestamp into downloadId, then redraws only
     * that row. It stops at the first match, and an unmatched item changes nothing.
     */
    @Subscribe
    fun onDownloadClipUpdated(updatedClip: CachedItem) {
        for (clip in clipList) {
            if (clip.clipId == updatedClip.title) {
                clip.hdLocalPath = updatedClip.subtitle
                clip.downloadId = updatedClip.timestamp
                val position = adapter.indexOfClip(clip.clipId)
                if (position >= 0) {
                    adapter.notifyItemChanged(position)
                }
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the view exists, so the base feed class can read the navigation value when it
        // builds its view.
        generalNavigation = 2
        // Repository source used by the rename, delete and publish-highlight presenters.
        clipsRepositoryProvider = RealmConnection(RealmDbHelper.getRealmConfig(), TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Arguments are read before any presenter is built, because ClipsPresenter takes clipId. A
        // missing index becomes -1, which keeps isHighlight false.
        arguments?.let {
            clipId = it.getString(KEY_CLIP_ID)
            tabIndex = it.getInt(KEY_INDEX, -1)
        }

        // Registered here and unregistered in onDestroyView. Keeping the two paired matters,
        // because EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        val result = inflater.inflate(R.layout.fragment_event_list, container, false)
        unbinder = ButterKnife.bind(this, result)

        val factory = commonFactory
        // Service for the count and list presenters, built with the default Gson. cutClipService
        // further down is a second ClipsApi built with selectGson(false).
        val privateApiRepository = factory.apiClientFactory.createService(factory.apiHelper,
                ClipsApi::class.java, factory.authStorage.getAccessToken(),
                GsonHolder.getGson())

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefRepo = ClipsCountPreferences(preferences)
        getClipsCountPresenter = ClipCountPresenter(clipsCountView, privateApiRepository, schedulersFactory,
                factory.errorProcessor, Utils.listOf(EventLabel.REMOTE_CLIPS), prefRepo)

        val realmProvider = RealmConnection(RealmDbHelper.getRealmConfig(), "Realm")
        // The list shows clips in these three statuses, so failed and still-creating clips appear
        // next to finished ones.
        val statuses = Utils.listOf(CutClipStatus.CREATED.value, CutClipStatus.FAILED.value,
                CutClipStatus.CREATING.value)

        clipsPresenter = ClipsPresenter.create(commonFactory, privateApiRepository, realmProvider,
                realmProviderValue, this, clipId,
                labels = Utils.listOf(EventLabel.REMOTE_CLIPS, EventLabel.PERSONAL_HIGHLIGHT, EventLabel.MY_CLIPS,
                        EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS),
                statuses = statuses)

        // The adapter gets the same clipList and progressCounts objects this fragment changes
        // later, so refilling the list or changing a counter only needs a notify call.
        adapter = ClipsAdapter(context!!, clipList, clipActionListener, progressCounts, isHighlight,
                featureToggles.isRegistrationEnabled())
        adapter.setHasStableIds(true)
        // Forces downloadNotifier, which onAttach has already set by the time the view is created.
        adapter.progressListener = downloadNotifier!!
        super.onCreateView(inflater, container, savedInstanceState)
        cutClipService = factory.apiClientFactory.createService(factory.apiHelper,
                ClipsApi::class.java, factory.authStorage.getAccessToken(),
                GsonHolder.selectGson(false))
        recyclerView.adapter = adapter
        // Each load-more event from the endless scroller calls loadFirstPage with no page
        // argument; currentPage is not used.
        scrollListener = object : EndlessScrollListener() {
            override fun onLoadMore(currentPage: Int) {
                clipsPresenter.loadFirstPage()
            }
        }
        scrollListener.reset()
        recyclerView.addOnScrollListener(scrollListener)
        if (featuresValue.isFacebookEnabled()) {
            callbackManager = CallbackManager.Factory.create()
        }
        // Checked once per view creation, so installing WhatsApp later takes effect only when the
        // view is rebuilt.
        isShareAllowed = ClipSharer.isWhatsAppInstalled(context)
        getClipsCountPresenter.onAttach()
        return result
    }

    /**
     * Stops EventBus delivery and detaches the list, count, share and rename presenters, then
     * closes the rename dialog and any open popup menu so none outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        shareClipPresenter?.onDetach()
        clipsPresenter.onDetach()
        getClipsCountPresenter.onDetach()
        renamePresenter?.onDetach()
        renameDialog?.dismiss()
        feedRefresher?.dismiss()
    }

    /**
     * Called when a download starts: shows a toast naming the clip and reloads the list so the row
     * shows its download state.
     */
    override fun showEventClip(event: PersonalClip) {
        val message = getString(R.string.message_event_downloading_started, event.name)
        messenger.showText(message, 0, 0)
        clipsPresenter.onAttach()
    }

    override fun showEventClipError(event: PersonalClip) {
        messenger.showToast(R.string.error_event_downloading_failed, 1, 1)
    }

    override fun showEventClipReady(event: PersonalClip) {
        messenger.showToast(R.string.permission_not_granted, 1, 1)
    }

    /**
     * Passes results on to the permission handler. If the handler does not claim the result,
     * nothing else is done.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            Log.d(TAG, "onRequestPermissionsResult:  Permissions is handled.")
            return
        }
    }

    /**
     * Asks for storage access before a download. OK re-runs the last download presenter, and
     * Cancel does nothing.
     */
    override fun showEventClipHidden(event: PersonalClip) {
        dialog = AlertDialog.Builder(context!!, R.style.AlertDialog)
                .setTitle(R.string.permission_required_title)
                .setMessage(R.string.permission_storage_message_clip_download)
                .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                .setPositiveButton(R.string.ok_text) { _, _ ->
                    if (downloadPresenter != null) {
                        downloadPresenter!!.onAttach()
                    }
                }
                .show()
    }

    override fun onStart() {
        super.onStart()
        // Reloads clips on every start, so returning from another screen shows current data.
        clipsPresenter.onAttach()
    }

    override fun showUser(user: User) {
        adminClubs.clear()
        val clubs = user.adminClubs
        if (clubs != null) {
            adminClubs.addAll(clubs)
        }
    }

    /**
     * Refills the list the adapter holds in place, re-evaluates hasStartNow, redraws everything,
     * then updates the empty state from the new item count.
     */
    override fun showPersonalClips(clips: List<PersonalClip>) {
        clipList.clear()
        clipList.addAll(clips)
        adapter.hasStartNow = isHighlight
        adapter.notifyDataSetChanged()
        updateEmptyState(adapter.itemCount)
    }

    /**
     * Confirms removing a clip's local download. On Yes, a new ClipDownloadPresenter is started
     * and the clip's counter is raised; removeDownloadCallback lowers it again. The message
     * depends on whether EventCache treats the item as a clip or as a highlight.
     */
    private fun showRemoveDownloadDialog(clip: PersonalClip) {
        dialog?.takeIf { it.isShowing }?.dismiss()
        val message = if (EventCache.isClipEvent(clip)) R.string.remove_clip_message else R.string.remove_clip_highlight
        dialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
                .setTitle(R.string.delete_clip_popup_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    removeDownloadPresenter = ClipDownloadPresenter(clip, realmProviderValue, downloadManager,
                            commonFactory.errorProcessor, permissionHandler, schedulersFactory,
                            removeDownloadCallback)
                    removeDownloadPresenter!!.onAttach()
                    incrementProgress(clip.clipId)
                    notifyClipChanged(clip.clipId)
                    ClipDeleteDownloadConfirmedEvent(clip).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
                }
                .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                .create()
        dialog!!.show()
        ClipDeleteDownloadSelectedEvent(clip).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
    }

    override fun showError(message: String?) {
        messenger.showText(message, 1, 1)
    }

    fun onLabelRemoved(label: EventLabel?) {
        getClipsCountPresenter.onAttach()
    }

    /**
     * True only when the fragment was given a tab index and at least one label was counted. For
     * example, index -1 with count 5 gives false, and index 1 with count 0 also gives false.
     */
    private val isHighlight: Boolean
        get() = tabIndex != -1 && labelCount > 0

    /**
     * Common end of every clip action: lowers the counter, redraws the row, then reloads the list
     * from the presenter.
     */
    private fun finishClipAction(clipId: String) {
        decrementProgress(clipId)
        notifyClipChanged(clipId)
        clipsPresenter.onAttach()
    }

    /**
     * A missing counter is only logged and not created, so a finish with no matching start leaves
     * the map unchanged.
     */
    private fun decrementProgress(clipId: String) {
        val count = progressCounts[clipId]
        if (count != null) {
            progressCounts[clipId] = count - 1
        } else {
            Log.w(TAG, "Decrementing while no value present in counter. Weird situation.")
        }
    }

    /**
     * A missing or negative counter is treated as 0 before adding one. A negative value is also
     * reported, so -2 is stored as 1.
     */
    private fun incrementProgress(clipId: String) {
        var count = progressCounts[clipId]
        if (count == null) {
            count = 0
        } else if (count < 0) {
            count = 0
            exceptionLogger.logException(IllegalStateException("Problems with progressBar disabling value < 0 "))
        }
        progressCounts[clipId] = count + 1
    }

    /**
     * Clips not currently in the adapter are skipped, because indexOfClip returns -1 for them.
     */
    private fun notifyClipChanged(clipId: String, payload: Any? = null) {
        val position = adapter.indexOfClip(clipId)
        if (position != -1) {
            adapter.notifyItemChanged(position, payload)
        }
    }

    /**
     * Opens the clip's popup menu, closing any earlier one. The click tracker drops repeated taps
     * that come too fast.
     */
    private fun showClipMenu(view: View, clip: PersonalClip) {
        if (eventTracker.isClickAllowedNow()) {
            feedRefresher?.dismiss()
            feedRefresher = FeedCardPopupMenu(context, clip, view)
            val menu = feedRefresher!!
            menu.setButtonVisible(8, true)
            menu.setRenameListener {
                val title = if (EventCache.isClipEvent(clip)) R.string.rename_clip_title else R.string.rename_highlight_title
                // The dialog title depends on whether EventCache treats the item as a clip or as a
                // highlight, and BlankTextChecker validates the entered name.
                val renameClipDialog = RenameClipDialog(context!!, clip.name, getString(title), BlankTextChecker())
                renameClipDialog.setCallback(object : RenameClipDialog.RenameClipCallback {
                    override fun onRenameCancel() {
                        renameClipDialog.dismiss()
                    }

                    override fun onRenameConfirm(newValue: String) {
                        // An unchanged name starts no presenter, so no counter is raised and
                        // nothing needs lowering.
                        if (clip.name == newValue) {
                            Log.d(TAG, "Names are equal. Do nothing...")
                            return
                        }
                        // The new name goes on a new PersonalClip built from clip, and the
                        // presenter saves that object, so the shown clip keeps its old name until
                        // the list reloads.
                        val changedEvent = PersonalClip(clip)
                        changedEvent.name = newValue
                        renamePresenter = ClipUpdatePresenter(changedEvent, clipsRepositoryProvider,
                                schedulersFactory, cutClipService, clipUpdateCallback,
                                commonFactory.errorProcessor, commonFactory.timeoutHelper)
                        renamePresenter!!.onAttach()
                        incrementProgress(changedEvent.clipId)
                        notifyClipChanged(changedEvent.clipId)
                        ClipRenameConfirmedEvent(clip).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
                    }
                })
                renameClipDialog.show()
                renameDialog = renameClipDialog
                ClipRenameSelectedEvent(clip).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
            }

            menu.setButtonVisible(5, true)
            // Deleting asks for confirmation first. On Yes, the clip is removed through
            // RemoveClipPresenter, and its local file through ClipDownloadPresenter if it has one.
            menu.setDeleteListener {
                dialog?.takeIf { it.isShowing }?.dismiss()
                val message = if (EventCache.isClipEvent(clip)) R.string.remove_clip_message else R.string.remove_clip_highlight
                dialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
                        .setTitle(R.string.delete_clip_popup_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_yes) { _, _ ->
                            val deletePresenter = RemoveClipPresenter(clip, clipsRepositoryProvider,
                                    cutClipCallback, cutClipService, schedulersFactory,
                                    commonFactory.errorProcessor, permissionHandler)
                            deletePresenter.onAttach()
                            deleteClipPresenter = deletePresenter
                            if (clip.isDownloadedOrDownloading) {
                                val removePresenter = ClipDownloadPresenter(clip, realmProviderValue,
                                        downloadManager, commonFactory.errorProcessor,
                                        permissionHandler, schedulersFactory, removeDownloadCallback)
                                removePresenter.onAttach()
                                removeDownloadPresenter = removePresenter
                                // A clip with a download starts two presenters, so its counter
                                // goes up twice. Each callback lowers it once, and only when both
                                // have reported does it fall back to its earlier value.
                                incrementProgress(clip.clipId)
                            }
                            incrementProgress(clip.clipId)
                            notifyClipChanged(clip.clipId)
                            ClipDeleteConfirmedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                                    MixpanelPropertyBuilder(exceptionLogger))
                        }
                        .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .create()
                dialog!!.show()
                ClipDeleteSelectedEvent(clip, ClipScreen.MY_CLIPS).sendToMixpanel(mixpanel,
                        MixpanelPropertyBuilder(exceptionLogger))
            }

            // A clip that is downloaded or downloading offers only download removal. Otherwise,
            // download is offered only for remote clips with an HD source.
            if (clip.isDownloadedOrDownloading) {
                feedRefresher!!.setButtonVisible(7, true)
                feedRefresher!!.setDeleteDownloadListener {
                    showRemoveDownloadDialog(clip)
                }
            } else if (SourceSelector(clip).isAvailable(StreamType.HD) && clip.eventLabel.isRemote) {
                feedRefresher!!.setButtonVisible(6, true)
                feedRefresher!!.setDownloadListener { _ ->
                    val downloadDestination = Environment.DIRECTORY_MOVIES + File.separator + "SportClips"
                    // A new download presenter replaces the stored one for each download, and
                    // showEventClipHidden re-runs that stored presenter.
                    downloadPresenter = PersonalClipDownloadPresenter(this, clip, downloadDestination, downloadManager,
                            permissionHandler, realmProviderValue)
                    downloadPresenter!!.onAttach()
                    ClipDownloadSelectedEvent(clip).sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))
                }
            }

            // Publishing is offered only for personal highlights that may be published, have an HD
            // url and are in CREATED status.
            if (EventLabel.PERSONAL_HIGHLIGHT == clip.eventLabel && clip.isCanBePublish) {
                if (!clip.hdUrl.isNullOrEmpty() && CutClipStatus.CREATED == clip.status) {
                    feedRefresher!!.setPublishHighlightListener { _ ->
                        if (clip.isPublish) {
                            publicationHighlightPresenter.createHighlightFromIds(clip.clipId)
                        } else {
                            publicationHighlightPresenter.createHighlightFromClips(clip.clipId)
                        }
                    }
                }
            }
            feedRefresher!!.show()
        }
    }

    /**
     * Opens the share menu for a clip. Remote clips get link, WhatsApp and Facebook sharing,
     * depending on the install check and the feature toggle, while other clips share the video
     * file at hdUrl.
     */
    private fun showShareMenu(view: View, clip: PersonalClip) {
        if (eventTracker.isClickAllowedNow()) {
            feedRefresher?.dismiss()
            feedRefresher = FeedCardPopupMenu(context, clip, view)
            val menu = feedRefresher
            if (menu != null) {
                if (clip.eventLabel.isRemote) {
                    if (isShareAllowed == true) {
                        menu.setShareWhatsappListener { _ ->
                            if (eventTracker.isClickAllowedNow()) {
                                sharingFlow = 11
                                // The previous share presenter is detached before a new one is
                                // created for this clip. sharingFlow is set first so shareCallback
                                // picks the right target.
                                shareClipPresenter?.onDetach()
                                shareClipPresenter = ShareClipLinkPresenter.create(shareCallback, commonFactory, clip)
                                shareClipPresenter!!.onAttach()
                                trackShareClick(clip, ShareTarget.WHATSAPP)
                            }
                        }
                    } else {
                        // Without WhatsApp, no listener is set and a menu button is hidden
                        // instead.
                        menu.setButtonVisible(11, false)
                    }
                    menu.setShareLinkListener { _ ->
                        if (eventTracker.isClickAllowedNow()) {
                            sharingFlow = 12
                            shareClipPresenter?.onDetach()
                            shareClipPresenter = ShareClipLinkPresenter.create(shareCallback, commonFactory, clip)
                            shareClipPresenter!!.onAttach()
                            trackShareClick(clip, ShareTarget.LINK)
                        }
                    }
                    if (featuresValue.isFacebookEnabled()) {
                        menu.setShareFacebookListener { _ ->
                            if (eventTracker.isClickAllowedNow()) {
                                sharingFlow = 10
                                shareClipPresenter?.onDetach()
                                shareClipPresenter = ShareClipLinkPresenter.create(shareCallback, commonFactory, clip)
                                shareClipPresenter!!.onAttach()
                                trackShareClick(clip, ShareTarget.FACEBOOK)
                            }
                        }
                    } else {
                        menu.setButtonVisible(10, false)
                    }
                } else {
                    menu.setShareVideoListener { _ ->
                        if (eventTracker.isClickAllowedNow()) {
                            // The host activity is cast directly, so it must be non-null when this
                            // menu item is tapped.
                            val hostActivity = activity as Activity
                            ClipSharer().shareVideoFile(hostActivity, clip.hdUrl)
                        }
                    }
                }
                menu.show()
            }
        }
    }

    /**
     * Sends two analytics records: the typed share-selected event, and a ShareClipButton event
     * with clip type, name, share target and id. Stream type is added only when the clip has a
     * stream name.
     */
    private fun trackShareClick(clip: PersonalClip, shareAction: ShareTarget) {
        val event = when (shareAction) {
            ShareTarget.FACEBOOK -> ClipShareFacebookSelectedEvent(clip, ClipScreen.MY_CLIPS)
            ShareTarget.LINK -> ClipShareLinkSelectedEvent(clip, ClipScreen.MY_CLIPS)
            ShareTarget.WHATSAPP -> ClipShareWhatsAppSelectedEvent(clip, ClipScreen.MY_CLIPS)
        }
        event.sendToMixpanel(mixpanel, MixpanelPropertyBuilder(exceptionLogger))

        val properties = MixpanelPropertyBuilder(exceptionLogger)
                .putEnum("ClipType", MixpanelHelper.toClipType(clip.eventLabel))
                .putString("ClipName", clip.name)
                .putEnum("ShareAction", shareAction)
                .putString("ContentId", clip.clipId)
        if (clip.streamName != null) {
            properties.putEnum("StreamType", PlayerTypes.StreamType.fromString(clip.streamName))
        }
        mixpanel.track("ShareClipButton", properties.properties)
    }

    /**
     * Favorite changes, showData and updateData are required by the base class and views, and do
     * nothing here.
     */
    override fun onFavoriteChanged(event: Event) {
    }

    override fun createFragmentTag(): String {
        return TAG
    }

    override fun showData(label: EventLabel) {
    }

    override fun updateData(label: EventLabel) {
    }

    companion object {

        private const val TAG = "ClipsListFragment"
        private const val KEY_CLIP_ID = "extra_clip_id"
        private const val KEY_INDEX = "index"

        /**
         * Leaves the clip id out when it is null, so onCreateView reads null back. The default
         * index of -1 keeps isHighlight false whatever the label count.
         */
        fun newInstance(clipId: String?, index: Int = -1): ClipsListFragment {
            val fragment = ClipsListFragment()
            val args = Bundle()
            if (clipId != null) {
                args.putString(KEY_CLIP_ID, clipId)
            }
            args.putInt(KEY_INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }
}
