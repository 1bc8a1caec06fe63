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
import com.syvonex.player.RealmClipsRepositoryProvider
import com.syvonex.player.RealmDownloadsRepositoryProvider
import com.syvonex.player.analytics.ClipTypeMapper
import com.syvonex.player.core.analytics.AnalyticsProperties
import com.syvonex.player.core.analytics.events.ClipDeletedEvent
import com.syvonex.player.core.analytics.events.ClipLinkSharedEvent
import com.syvonex.player.core.analytics.events.ClipOpenedEvent
import com.syvonex.player.core.analytics.events.ClipRenamedEvent
import com.syvonex.player.core.analytics.events.ClipShareCanceledEvent
import com.syvonex.player.core.analytics.events.ClipShareFailedEvent
import com.syvonex.player.core.analytics.events.ClipSharedEvent
import com.syvonex.player.core.analytics.events.DeleteClipClickEvent
import com.syvonex.player.core.analytics.events.DownloadClipClickEvent
import com.syvonex.player.core.analytics.events.DownloadRemovedEvent
import com.syvonex.player.core.analytics.events.FacebookShareClickEvent
import com.syvonex.player.core.analytics.events.LinkShareClickEvent
import com.syvonex.player.core.analytics.events.RemoveDownloadClickEvent
import com.syvonex.player.core.analytics.events.RenameClipClickEvent
import com.syvonex.player.core.analytics.events.WhatsAppShareClickEvent
import com.syvonex.player.core.analytics.highlight.HighlightsButtonClickEvent
import com.syvonex.player.core.analytics.trackEvent
import com.syvonex.player.core.analytics.values.Screen
import com.syvonex.player.core.analytics.values.ShareAction
import com.syvonex.player.core.analytics.values.StreamType
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.PublicationApi
import com.syvonex.player.core.api.converter.ConverterFactories
import com.syvonex.player.core.api.model.share.ShareClipEntity
import com.syvonex.player.core.data.RealmStore
import com.syvonex.player.core.data.events.DownloadClipUpdatedEvent
import com.syvonex.player.core.data.repository.ClipsRepository
import com.syvonex.player.core.data.repository.isClip
import com.syvonex.player.core.presentation.event.EventAvailability
import com.syvonex.player.core.presentation.event.EventQualityChecker
import com.syvonex.player.core.presentation.event.actions.DeleteClipPresenter
import com.syvonex.player.core.presentation.event.actions.DeleteClipView
import com.syvonex.player.core.presentation.event.actions.RemoveDownloadPresenter
import com.syvonex.player.core.presentation.event.actions.RemoveDownloadView
import com.syvonex.player.core.presentation.event.actions.RenameClipPresenter
import com.syvonex.player.core.presentation.event.actions.RenameClipView
import com.syvonex.player.core.presentation.event.clips.ClipsCountPresenter
import com.syvonex.player.core.presentation.event.clips.ClipsCountView
import com.syvonex.player.core.presentation.panorama.clips.ClipsPresenter
import com.syvonex.player.core.presentation.event.clips.ClipsView
import com.syvonex.player.core.presentation.event.download.DownloadClipPresenter
import com.syvonex.player.core.presentation.event.download.DownloadView
import com.syvonex.player.core.presentation.event.highlight.PublicationHighlightPresenter
import com.syvonex.player.core.presentation.event.highlight.PublicationHighlightView
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.permissions.NewPermissionHandlerImpl
import com.syvonex.player.core.presentation.permissions.PermissionsView
import com.syvonex.player.core.presentation.share.ShareClipPresenter
import com.syvonex.player.core.presentation.share.ShareClipView
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.util.SingleClickTracker
import com.syvonex.player.event.ClipUpdatedEvent
import com.syvonex.player.presentation.event.downloading.AndroidDownloadManager
import com.syvonex.player.presentation.event.downloading.DownloadNotifier
import com.syvonex.player.presentation.event.storage.SharedPreferencesLabelsStorage
import com.syvonex.player.sdk.VideoQuality
import com.syvonex.player.ui.FeatureToggles
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.popup.FeedCardPopupMenu
import com.syvonex.player.ui.highlight.clip.HighlightActivity
import com.syvonex.player.ui.sport.EndlessScrollListener
import com.syvonex.player.utils.ClipNameValidator
import com.syvonex.player.auth.FacebookShareHelper
import com.syvonex.player.utils.ShareHelper
import io.branch.referral.Branch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import syvonex.socialgoal.R
import java.io.File
import java.util.LinkedList

/** Contains operation impls for personal clip */
class ClipsListFragment : BaseFeedListFragment(), ClipsView, DownloadView, PermissionsView {
    private lateinit var getClipsCountPresenter: ClipsCountPresenter
    /**
     * Selects which branch of shareCallback.onLinkReady runs: 10 Facebook, 11 WhatsApp, 12 copy
     * link. It is read when the link arrives, not captured per request, so it always reflects the
     * most recent share tap. The same numbers are passed to setItemVisible in showShareMenu.
     */
    private var sharingFlow: Int? = null
    private var labelCount: Int = 0
    /**
     * lateinit and assigned in onCreateView; getDataCount, getFeedAdapter and every refresh use
     * it, so none may run before the view exists.
     */
    private lateinit var adapter: ClipsAdapter
    private lateinit var clipsPresenter: ClipsPresenter
    private var renameDialog: RenameClipDialog? = null
    private var renamePresenter: RenameClipPresenter? = null
    private var deleteClipPresenter: DeleteClipPresenter? = null
    private var removeDownloadPresenter: RemoveDownloadPresenter? = null
    private var downloadPresenter: DownloadClipPresenter? = null
    private var shareClipPresenter: ShareClipPresenter? = null
    private var clipId: String? = null

    private val clipList = ArrayList<PersonalClip>()
    /**
     * In-flight action count per clipId, shared with the adapter. incrementProgress runs when an
     * action starts and finishClipAction decrements when a presenter reports back, so a row is
     * idle again only when its count returns to 0.
     */
    private val progressCounts = HashMap<String, Int>()
    private val adminClubs = LinkedList<Club>()

    /**
     * Assigned in onCreate; rename, delete and publish all use it.
     */
    private lateinit var clipsRepositoryProvider: Supplier<ClipsRepository>

    private var isShareAllowed: Boolean? = null

    private val clipsCountView = object : ClipsCountView {
        override fun hideLoading() {
            this@ClipsListFragment.hideLoading()
        }

        override fun showError(message: String?) {
            this@ClipsListFragment.showError(message!!)
        }

        override fun onLabelsLoaded(labels: List<EventLabel>, count: Int) {
            // labelCount feeds isHighlight, so highlight mode is recomputed here before redrawing
            // every row.
            labelCount = count
            adapter.setHighlightMode(isHighlight)
            adapter.notifyDataSetChanged()
        }

        override fun showLoading() {}
    }

    private val mixpanel by lazy { commonFactory.analytics }

    /**
     * Gates menu opening and share taps so a tap the guard rejects does nothing.
     */
    private val eventTracker = SingleClickTracker()

    private val clipUpdateCallback = object : RenameClipView {
        override fun onRenameFinished(clipId: String) {
            finishClipAction(clipId)
        }

        override fun onClipUpdated(updated: PersonalClip) {
            finishClipAction(updated.clipId)
        }

        override fun showError(error: String) {
            commonFactory.toastProvider.showText(error, 1, 1)
        }

        override fun hideLoading() {}
    }

    /**
     * Opens a Realm from RealmStore when the fragment object is constructed, before onCreate.
     */
    private val realmProviderValue = RealmDownloadsRepositoryProvider(RealmStore.getRealm(), "Realm")

    private val downloadManager by lazy {
        AndroidDownloadManager(commonFactory.downloadManager)
    }

    private val publicationHighlightView by lazy {
        object : PublicationHighlightView {
            override fun onPublished(personalClip: PersonalClip) {
                notifyClipChanged(personalClip.clipId)
                clipsPresenter.reload()
            }

            override fun onUnpublished(personaiClip: PersonalClip) {
                notifyClipChanged(personaiClip.clipId)
                clipsPresenter.reload()
            }

            override fun hideLoading() {
                this@ClipsListFragment.hideLoading()
            }

            override fun showError(s: String?) {
                this@ClipsListFragment.showError(s)
            }
        }
    }

    /**
     * Built on first publish or unpublish. It reads clipsRepositoryProvider, which is set in
     * onCreate, so it must not be touched before then.
     */
    private val publicationHighlightPresenter by lazy {
        val service = commonFactory.apiClientFactory.createService(commonFactory.apiHelper,
                PublicationApi::class.java, commonFactory.authStorage.getToken(),
                ConverterFactories.createCustomDataConverter())
        PublicationHighlightPresenter(publicationHighlightView, service, commonFactory.schedulerProvider,
                commonFactory.timeoutHelper, clipsRepositoryProvider,
                commonFactory.errorProcessor)
    }

    private var downloadNotifier: DownloadNotifier? = null
        private set
    private lateinit var cutClipService: ClipsApi
    private var callbackManager: CallbackManager? = null

    private val removeDownloadCallback = object : RemoveDownloadView {
        override fun onPermissionDenied() {
            cutClipCallback.onPermissionDenied()
        }

        override fun hideLoading() {
            cutClipCallback.hideLoading()
        }

        override fun onActionFinished(clipId: String) {
            finishClipAction(clipId)
        }

        override fun onActionSucceeded(clipId: String) {
            finishClipAction(clipId)
        }

        override fun showError(error: String) {
            cutClipCallback.showError(error)
        }

        override fun showPermissionRationale(message: String) {
            // Only one dialog is tracked in `dialog`, so any visible one is dismissed before it is
            // replaced.
            dialog?.takeIf { it.isShowing }?.dismiss()
            if (context != null) {
                dialog = AlertDialog.Builder(context!!, R.style.AlertDialog)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_storage_message)
                        .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                        .setPositiveButton(R.string.ok_text) { _, _ -> removeDownloadPresenter!!.start() }
                        .show()
            }
        }
    }

    private val schedulersFactory by lazy { commonFactory.schedulerProvider }

    /**
     * Lazy because it needs an attached context; the first use must come after onAttach. It always
     * requests storage write permission with request code 1.
     */
    private val permissionHandler by lazy {
        NewPermissionHandlerImpl(context!!, this, "android.permission.WRITE_EXTERNAL_STORAGE", 1)
    }

    private val featuresValue = FeatureToggles()

    private val cutClipCallback = object : DeleteClipView {
        override fun showPermissionRationale(clipId: String) {
            dialog?.takeIf { it.isShowing }?.dismiss()
            val currentContext = context
            if (currentContext != null) {
                dialog = AlertDialog.Builder(currentContext, R.style.AlertDialog)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_storage_message)
                        .setNegativeButton(R.string.dialog_cancel) { _, _ -> onActionFinished(clipId) }
                        .setPositiveButton(R.string.ok_text) { _, _ -> deleteClipPresenter?.start() }
                        .show()
            }
        }

        override fun onPermissionDenied() {
            commonFactory.toastProvider.showToast(R.string.permission_not_granted, 1, 1)
        }

        override fun onActionFinished(clipId: String) {
            finishClipAction(clipId)
        }

        override fun onActionSucceeded(clipId: String) {
            finishClipAction(clipId)
            // Only a successful delete reloads the clips count; a finished or failed action does
            // not.
            getClipsCountPresenter.load()
        }

        override fun showError(error: String) {
            commonFactory.toastProvider.showText(error, 1, 1)
        }

        override fun hideLoading() {}
    }

    private val clipActionListener = object : ClipsItemListener {
        override fun onHighlightsClick() {
            startActivity(Intent(activity, HighlightActivity::class.java))
            trackEvent(HighlightsButtonClickEvent(), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
        }

        override fun onClipClick(item: PersonalClip) {
            // Only clips available in HD can be opened; otherwise a toast is shown and nothing is
            // tracked.
            if (EventAvailability(item).isAvailable(VideoQuality.HD)) {
                trackEvent(ClipOpenedEvent(item.isDownloaded, item), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
                val intent = EventActivity.createIntent(context!!, item, index, feedType, "")
                // An existing EventActivity on the back stack is reused instead of a second copy
                // being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity!!.startActivity(intent)
            } else {
                toastProvider.show(R.string.error_clip_not_available, 1, 1)
            }
        }

        override fun onMenuClick(view: View, item: PersonalClip) {
            showClipMenu(view, item)
        }

        override fun onShareClick(view: View, event: PersonalClip) {
            showShareMenu(view, event)
        }
    }

    private val shareCallback = object : ShareClipView {
        override fun onLinkReady(shareClipEntity: ShareClipEntity, clip: PersonalClip) {
            val sharedLink = shareClipEntity.data?.sharedLink
            if (sharedLink != null) {
                when (sharingFlow) {
                    12 -> {
                        ShareHelper().shareLink(activity, sharedLink, clip, toastProvider, null)
                        trackEvent(ClipLinkSharedEvent(clip, Screen.MY_CLIPS), mixpanel,
                                AnalyticsProperties(exceptionLoggerOwner))
                    }
                    11 -> ShareHelper().shareLink(activity, sharedLink, clip, toastProvider, "com.whatsapp")
                    10 -> {
                        val hostActivity = activity
                        if (hostActivity != null) {
                            ShareHelper().createDeepLink(hostActivity, sharedLink, clip,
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

        override fun onShareFailed(clip: PersonalClip) {
            // Failure analytics are sent only for the Facebook flow; every flow shows the toast.
            if (sharingFlow == 10) {
                trackEvent(ClipShareFailedEvent(clip, Screen.MY_CLIPS), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
            }
            toastProvider.showWithOffset(R.string.sharing_failed, 1, 1, 0.18f)
        }

        override fun showError(message: String?) {
            toastProvider.show(message, 1, 1, 0.18f)
        }

        override fun hideLoading() {}
    }

    fun createFacebookCallback(clip: PersonalClip): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                trackEvent(ClipShareCanceledEvent(clip, Screen.MY_CLIPS), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
                Log.e(FacebookShareHelper.tag, " Sharing canceled")
            }

            override fun onError(error: FacebookException) {
                trackEvent(ClipShareFailedEvent(clip, Screen.MY_CLIPS), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
                Log.e(FacebookShareHelper.tag, error.localizedMessage)
            }

            override fun onSuccess(result: Sharer.Result) {
                trackEvent(ClipSharedEvent(clip, Screen.MY_CLIPS), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
                Log.d(FacebookShareHelper.tag, "onSuccess")
            }
        }
    }

    override fun reloadData() {
        clipsPresenter.refresh()
    }

    override fun getSelectedItemId(): String? {
        return clipId
    }

    override fun getDataCount(): Int {
        return adapter.getClipsCount()
    }

    override fun getFeedAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getLoadedItemCount(): Int {
        return adapter.getClipsCount()
    }

    override fun onLabelAdded(label: EventLabel?) {
        refreshLabels()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // callbackManager exists only when Facebook is enabled; otherwise results are just not
        // forwarded.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement DownloadNotifier or this cast throws. onCreateView
        // later dereferences the value with !!, so attach has to happen first.
        downloadNotifier = context as DownloadNotifier
    }

    @Subscribe
    fun onClipUpdated(event: ClipUpdatedEvent) {
        clipsPresenter.reload()
    }

    @Subscribe
    fun onDownloadClipUpdated(updatedClip: DownloadClipUpdatedEvent) {
        // The downloaded clip is updated in place and only its row is redrawn. The first matching
        // clipId wins, and a clip not currently in the adapter is not redrawn.
        for (clip in clipList) {
            if (clip.clipId == updatedClip.clipId) {
                clip.hdLocalPath = updatedClip.localPath
                clip.downloadId = updatedClip.downloadId
                val position = adapter.getPositionById(clip.clipId)
                if (position >= 0) {
                    adapter.notifyItemChanged(position)
                }
                break
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedType = 2
        clipsRepositoryProvider = RealmClipsRepositoryProvider(RealmStore.getRealm(), TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // clipId and index are read before any presenter is built: clipsPresenter receives clipId,
        // and isHighlight depends on index.
        arguments?.let {
            clipId = it.getString(KEY_CLIP_ID)
            index = it.getInt(KEY_INDEX, -1)
        }

        // Paired with unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so a recreated view depends on that unregister having run.
        EventBus.getDefault().register(this)
        val result = inflater.inflate(R.layout.fragment_event_list, container, false)
        setUnbinder(ButterKnife.bind(this, result))

        val factory = commonFactory
        val privateApiRepository = factory.apiClientFactory.createService(factory.apiHelper,
                ClipsApi::class.java, factory.authStorage.getToken(),
                ConverterFactories.createCustomDataConverter())

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefRepo = SharedPreferencesLabelsStorage(preferences)
        getClipsCountPresenter = ClipsCountPresenter(clipsCountView, privateApiRepository, schedulersFactory,
                factory.errorProcessor, Utils.listOf(EventLabel.REMOTE_CLIPS), prefRepo)

        val realmProvider = RealmClipsRepositoryProvider(RealmStore.getRealm(), "Realm")
        // Only clips in one of these cut statuses are listed.
        val statuses = Utils.listOf(CutClipStatus.CREATED.value, CutClipStatus.FAILED.value,
                CutClipStatus.CREATING.value)

        clipsPresenter = ClipsPresenter.create(commonFactory, privateApiRepository, realmProvider,
                realmProviderValue, this, clipId,
                labels = Utils.listOf(EventLabel.REMOTE_CLIPS, EventLabel.PERSONAL_HIGHLIGHT, EventLabel.MY_CLIPS,
                        EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS),
                statuses = statuses)

        adapter = ClipsAdapter(context!!, clipList, clipActionListener, progressCounts, isHighlight,
                RemoveDownloadPresenter.isSupported())
        // RecyclerView rejects setHasStableIds once an observer is registered, so this must stay
        // before the adapter is assigned to recyclerView.
        adapter.setHasStableIds(true)
        adapter.setDownloadNotifier(downloadNotifier!!)
        super.onCreateView(inflater, container, savedInstanceState)
        // Clip actions use their own service built with createCustomDataConverter(false), separate
        // from the listing service above.
        cutClipService = factory.apiClientFactory.createService(factory.apiHelper,
                ClipsApi::class.java, factory.authStorage.getToken(),
                ConverterFactories.createCustomDataConverter(false))
        recyclerView.adapter = adapter
        scrollListener = object : EndlessScrollListener() {
            override fun onLoadMore(currentPage: Int) {
                clipsPresenter.loadNextPage()
            }
        }
        // The listener is reset before it is attached, so paging starts from the first page for
        // this view.
        scrollListener.reset()
        recyclerView.addOnScrollListener(scrollListener)
        if (featuresValue.isFacebookEnabled()) {
            callbackManager = CallbackManager.Factory.create()
        }
        isShareAllowed = ShareHelper.isWhatsAppInstalled(context)
        getClipsCountPresenter.load()
        return result
    }

    override fun onDestroyView() {
        // Presenters and dialogs tied to this view are torn down with it. The presenter fields
        // stay assigned, so later callbacks still reach this object.
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        shareClipPresenter?.destroy()
        clipsPresenter.destroy()
        getClipsCountPresenter.destroy()
        renamePresenter?.destroy()
        renameDialog?.dismiss()
        feedCardPopupMenu?.dismiss()
    }

    override fun onDownloadStarted(event: PersonalClip) {
        val message = getString(R.string.message_event_downloading_started, event.name)
        toastProvider.show(message, 0, 0)
        clipsPresenter.reload()
    }

    override fun onDownloadFailed(event: PersonalClip) {
        toastProvider.show(R.string.error_event_downloading_failed, 1, 1)
    }

    override fun onPermissionNotGranted(event: PersonalClip) {
        toastProvider.show(R.string.permission_not_granted, 1, 1)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionHandler.handleResult(requestCode, permissions, grantResults)) {
            Log.d(TAG, "onRequestPermissionsResult:  Permissions is handled.")
            return
        }
    }

    override fun showStoragePermissionRationale(event: PersonalClip) {
        // OK retries the download presenter that raised this rationale. Cancel just closes the
        // dialog.
        dialog = AlertDialog.Builder(context!!, R.style.AlertDialog)
                .setTitle(R.string.permission_required_title)
                .setMessage(R.string.permission_storage_message_clip_download)
                .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                .setPositiveButton(R.string.ok_text) { _, _ ->
                    if (downloadPresenter != null) {
                        downloadPresenter!!.start()
                    }
                }
                .show()
    }

    override fun onStart() {
        super.onStart()
        // The list reloads every time the fragment becomes visible, not only on first creation.
        clipsPresenter.reload()
    }

    override fun setUser(user: User) {
        // Replaced on every call; a user with no admin clubs leaves the list empty.
        adminClubs.clear()
        val clubs = user.adminClubs
        if (clubs != null) {
            adminClubs.addAll(clubs)
        }
    }

    /**
     * The whole list is replaced, not merged, and highlight mode is reapplied before the redraw.
     */
    override fun showClips(clips: List<PersonalClip>) {
        clipList.clear()
        clipList.addAll(clips)
        adapter.setHighlightMode(isHighlight)
        adapter.notifyDataSetChanged()
        onItemsLoaded(adapter.itemCount)
    }

    private fun showRemoveDownloadDialog(clip: PersonalClip) {
        dialog?.takeIf { it.isShowing }?.dismiss()
        val message = if (clip.isClip()) R.string.remove_clip_message else R.string.remove_clip_highlight
        dialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
                .setTitle(R.string.delete_clip_popup_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    removeDownloadPresenter = RemoveDownloadPresenter(clip, realmProviderValue, downloadManager,
                            commonFactory.errorProcessor, permissionHandler, schedulersFactory,
                            removeDownloadCallback)
                    removeDownloadPresenter!!.start()
                    incrementProgress(clip.clipId)
                    notifyClipChanged(clip.clipId)
                    trackEvent(DownloadRemovedEvent(clip), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
                }
                .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                .create()
        dialog!!.show()
        trackEvent(RemoveDownloadClickEvent(clip), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
    }

    override fun showError(message: String?) {
        toastProvider.show(message, 1, 1)
    }

    override fun onLabelRemoved(label: EventLabel?) {
        updateLabels()
    }

    /**
     * Highlight mode needs both a real index (newInstance defaults it to -1) and at least one
     * loaded label. Example: index 3 with labelCount 0 is not highlight mode.
     */
    private val isHighlight: Boolean
        get() = index != -1 && labelCount > 0

    /**
     * Shared ending for rename, delete and remove-download callbacks: release one progress unit,
     * redraw the row, then reload the list from the presenter.
     */
    private fun finishClipAction(clipId: String) {
        decrementProgress(clipId)
        notifyClipChanged(clipId)
        clipsPresenter.reload()
    }

    /**
     * Decrementing a clipId that was never incremented only logs a warning; no entry is created
     * for it.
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
     * A missing entry starts at 0. A negative count is reset to 0 and logged before adding one, so
     * an earlier extra decrement cannot keep the row below 1 (e.g. -1 becomes 1, not 0).
     */
    private fun incrementProgress(clipId: String) {
        var count = progressCounts[clipId]
        if (count == null) {
            count = 0
        } else if (count < 0) {
            count = 0
            exceptionLoggerOwner.logException(IllegalStateException("Problems with progressBar disabling value < 0 "))
        }
        progressCounts[clipId] = count + 1
    }

    private fun notifyClipChanged(clipId: String, payload: Any? = null) {
        val position = adapter.getPositionById(clipId)
        // Ids not shown by the adapter are ignored rather than redrawing a wrong row.
        if (position != -1) {
            adapter.notifyItemChanged(position, payload)
        }
    }

    private fun showClipMenu(view: View, clip: PersonalClip) {
        // Taps the ClickGuard rejects are ignored. The previous popup is dismissed so at most one
        // menu is open.
        if (eventTracker.isClickAllowedNow()) {
            feedCardPopupMenu?.dismiss()
            feedCardPopupMenu = FeedCardPopupMenu(context, clip, view)
            val menu = feedCardPopupMenu!!
            menu.setItemVisible(8, true)
            menu.setOnRenameClickListener {
                val title = if (clip.isClip()) R.string.rename_clip_title else R.string.rename_highlight_title
                val renameClipDialog = RenameClipDialog(context!!, clip.name, getString(title), ClipNameValidator())
                renameClipDialog.setListener(object : RenameClipDialog.Listener {
                    override fun onCancel() {
                        renameClipDialog.dismiss()
                    }

                    override fun onNameChanged(newValue: String) {
                        // An unchanged name starts no request and adds no progress.
                        if (clip.name == newValue) {
                            Log.d(TAG, "Names are equal. Do nothing...")
                            return
                        }
                        // The new name is set on a PersonalClip built from clip, so clip.name
                        // keeps the old value until the list reloads. The analytics event below is
                        // sent with the original clip.
                        val changedEvent = PersonalClip(clip)
                        changedEvent.name = newValue
                        renamePresenter = RenameClipPresenter(changedEvent, clipsRepositoryProvider,
                                schedulersFactory, cutClipService, clipUpdateCallback,
                                commonFactory.errorProcessor, commonFactory.timeoutHelper)
                        renamePresenter!!.start()
                        incrementProgress(changedEvent.clipId)
                        notifyClipChanged(changedEvent.clipId)
                        trackEvent(ClipRenamedEvent(clip), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
                    }
                })
                renameClipDialog.show()
                renameDialog = renameClipDialog
                trackEvent(RenameClipClickEvent(clip), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
            }

            menu.setItemVisible(5, true)
            menu.setOnDeleteClickListener {
                dialog?.takeIf { it.isShowing }?.dismiss()
                val message = if (clip.isClip()) R.string.remove_clip_message else R.string.remove_clip_highlight
                dialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
                        .setTitle(R.string.delete_clip_popup_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_yes) { _, _ ->
                            val deletePresenter = DeleteClipPresenter(clip, clipsRepositoryProvider,
                                    cutClipCallback, cutClipService, schedulersFactory,
                                    commonFactory.errorProcessor, permissionHandler)
                            deletePresenter.start()
                            deleteClipPresenter = deletePresenter
                            if (clip.isDownloadedOrDownloading) {
                                val removePresenter = RemoveDownloadPresenter(clip, realmProviderValue,
                                        downloadManager, commonFactory.errorProcessor,
                                        permissionHandler, schedulersFactory, removeDownloadCallback)
                                removePresenter.start()
                                removeDownloadPresenter = removePresenter
                            }
                            incrementProgress(clip.clipId)
                            notifyClipChanged(clip.clipId)
                            trackEvent(ClipDeletedEvent(clip, Screen.MY_CLIPS), mixpanel,
                                    AnalyticsProperties(exceptionLoggerOwner))
                        }
                        .setNegativeButton(R.string.dialog_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                        .create()
                dialog!!.show()
                trackEvent(DeleteClipClickEvent(clip, Screen.MY_CLIPS), mixpanel,
                        AnalyticsProperties(exceptionLoggerOwner))
            }

            // A clip offers either remove-download (downloaded or downloading) or download (HD
            // available and remote), never both.
            if (clip.isDownloadedOrDownloading) {
                feedCardPopupMenu!!.setItemVisible(7, true)
                feedCardPopupMenu!!.setOnRemoveDownloadClickListener {
                    showRemoveDownloadDialog(clip)
                }
            } else if (EventQualityChecker(clip).isAvailable(VideoQuality.HD) && clip.eventLabel.isRemote) {
                feedCardPopupMenu!!.setItemVisible(6, true)
                feedCardPopupMenu!!.setOnDownloadClickListener { _ ->
                    val downloadDestination = Environment.DIRECTORY_MOVIES + File.separator + "SportClips"
                    downloadPresenter = DownloadClipPresenter(this, clip, downloadDestination, downloadManager,
                            permissionHandler, realmProviderValue)
                    downloadPresenter!!.start()
                    trackEvent(DownloadClipClickEvent(clip), mixpanel, AnalyticsProperties(exceptionLoggerOwner))
                }
            }

            // Publish is wired only for a publishable personal highlight that has an HD URL and
            // status CREATED. One listener toggles between publish and unpublish using
            // clip.isPublish.
            if (EventLabel.PERSONAL_HIGHLIGHT == clip.eventLabel && clip.isCanBePublish) {
                if (!clip.hdUrl.isNullOrEmpty() && CutClipStatus.CREATED == clip.status) {
                    feedCardPopupMenu!!.setOnPublishClickListener { _ ->
                        if (clip.isPublish) {
                            publicationHighlightPresenter.unpublish(clip.clipId)
                        } else {
                            publicationHighlightPresenter.publish(clip.clipId)
                        }
                    }
                }
            }
            feedCardPopupMenu!!.show()
        }
    }

    private fun showShareMenu(view: View, clip: PersonalClip) {
        if (eventTracker.isClickAllowedNow()) {
            feedCardPopupMenu?.dismiss()
            feedCardPopupMenu = FeedCardPopupMenu(context, clip, view)
            val menu = feedCardPopupMenu
            if (menu != null) {
                // Remote clips are shared through a generated link; other clips share their HD
                // video URL directly.
                if (clip.eventLabel.isRemote) {
                    // isShareAllowed comes from the WhatsApp install check in onCreateView; when
                    // it is not true the WhatsApp item is hidden.
                    if (isShareAllowed == true) {
                        menu.setOnWhatsAppClickListener { _ ->
                            if (eventTracker.isClickAllowedNow()) {
                                sharingFlow = 11
                                // Any earlier share presenter is destroyed before a new one is
                                // created for this clip.
                                shareClipPresenter?.destroy()
                                shareClipPresenter = ShareClipPresenter.create(shareCallback, commonFactory, clip)
                                shareClipPresenter!!.start()
                                trackShareClick(clip, ShareAction.WHATSAPP)
                            }
                        }
                    } else {
                        menu.setItemVisible(11, false)
                    }
                    menu.setOnCopyLinkClickListener { _ ->
                        if (eventTracker.isClickAllowedNow()) {
                            sharingFlow = 12
                            shareClipPresenter?.destroy()
                            shareClipPresenter = ShareClipPresenter.create(shareCallback, commonFactory, clip)
                            shareClipPresenter!!.start()
                            trackShareClick(clip, ShareAction.LINK)
                        }
                    }
                    if (featuresValue.isFacebookEnabled()) {
                        menu.setOnFacebookClickListener { _ ->
                            if (eventTracker.isClickAllowedNow()) {
                                sharingFlow = 10
                                shareClipPresenter?.destroy()
                                shareClipPresenter = ShareClipPresenter.create(shareCallback, commonFactory, clip)
                                shareClipPresenter!!.start()
                                trackShareClick(clip, ShareAction.FACEBOOK)
                            }
                        }
                    } else {
                        menu.setItemVisible(10, false)
                    }
                } else {
                    menu.setOnShareVideoClickListener { _ ->
                        if (eventTracker.isClickAllowedNow()) {
                            val hostActivity = activity as Activity
                            ShareHelper().shareVideo(hostActivity, clip.hdUrl)
                        }
                    }
                }
                menu.show()
            }
        }
    }

    /**
     * Each share tap sends two events: the typed click event and a raw "ShareClipButton" event.
     * StreamType is added to the raw event only when the clip has a stream name.
     */
    private fun trackShareClick(clip: PersonalClip, shareAction: ShareAction) {
        val event = when (shareAction) {
            ShareAction.FACEBOOK -> FacebookShareClickEvent(clip, Screen.MY_CLIPS)
            ShareAction.LINK -> LinkShareClickEvent(clip, Screen.MY_CLIPS)
            ShareAction.WHATSAPP -> WhatsAppShareClickEvent(clip, Screen.MY_CLIPS)
        }
        trackEvent(event, mixpanel, AnalyticsProperties(exceptionLoggerOwner))

        val properties = AnalyticsProperties(exceptionLoggerOwner)
                .add("ClipType", ClipTypeMapper(exceptionLoggerOwner).map(clip.eventLabel))
                .add("ClipName", clip.name)
                .add("ShareAction", shareAction)
                .add("ContentId", clip.clipId)
        if (clip.streamName != null) {
            properties.add("StreamType", StreamType.fromName(clip.streamName))
        }
        mixpanel.track("ShareClipButton", properties.toJson())
    }

    override fun updateEvent(event: Event) {
    }

    override fun getScreenName(): String {
        return TAG
    }

    override fun hideLoading() {
    }

    companion object {

        private const val TAG = "ClipsListFragment"
        private const val KEY_CLIP_ID = "extra_clip_id"
        private const val KEY_INDEX = "index"

        /**
         * clipId is stored only when not null, so a missing id reads back as null. index is always
         * stored, and its default of -1 turns highlight mode off.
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
