/*
 * Shows the user's personal clips that have the CREATED cut status in a two-column grid and lets
 * the user pick several of them in order. ClipsPresenter loads the clips and pushes them back
 * through showPersonalClips, which refills the list the adapter reads. The scroll listener's
 * callback is refreshClips. A tap in the adapter comes back through onListFragmentInteraction,
 * which animates the card and hands the current selection to the host. The presenter is built in
 * onCreateView, attached in onStart and detached in onDestroyView.
 */
package com.syvonex.player.ui.highlight.clip

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.internal.Utils
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.RealmConnection
import com.syvonex.player.RealmProvider
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.panorama.clips.ClipsPresenter
import com.syvonex.player.core.presentation.panorama.clips.PersonalClipsView
import com.syvonex.player.ui.BaseFragment
import com.syvonex.player.ui.sport.CallbackScrollListener
import syvonex.socialgoal.R

class HighlightFragment : BaseFragment(), PersonalClipsView {
    /**
     * Set in onAttach from the host context. It receives the adapter's own selectedClips list, not
     * a copy, so the host sees later changes to that list.
     */
    private lateinit var listener: HighlightInteractionListener
    private lateinit var clipsView: RecyclerView
    private lateinit var adapter: HighlightFromClipAdapter
    private var extraClipId: String? = null
    /**
     * This is the same list instance the adapter reads. showPersonalClips replaces its contents in
     * place rather than swapping the reference, so the adapter always reads the current data.
     */
    private val clips = mutableListOf<PersonalClip>()
    private val scrollListener: CallbackScrollListener = CallbackScrollListener({ refreshClips() })
    private lateinit var clipsPresenter: ClipsPresenter
    private var realm: RealmProvider? = null
    override fun createFragmentTag(): String {
        return TAG
    }

    /**
     * After the clear, rebinding every item redraws each card as unselected. bindClip finds no
     * clip in selectedClips and so passes 0 to animateSelection.
     */
    fun clearSelection() {
        adapter.selectedClips.clear()
        adapter.notifyDataSetChanged()
        listener.onClipsChanged(adapter.selectedClips)
    }

    fun refreshClips() {
        clipsPresenter.loadFirstPage()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement HighlightInteractionListener.
        this.listener = context as HighlightInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stays null when the fragment has no arguments. The value goes straight to the presenter.
        arguments?.let { extraClipId = it.getString("extra_clip_id") }
        val rootView = inflater.inflate(R.layout.fragment_highlight, container, false)

        val commonFactory = SyvonexApplication.getInstance().component
        val clipsApi = commonFactory.apiClientFactory.createService(commonFactory.apiHelper, ClipsApi::class.java,
                commonFactory.authStorage.getAccessToken(), GsonHolder.getGson())
        commonFactory.timeoutHelper.resetTime(EventLabel.REMOTE_CLIPS)

        realm = RealmProvider(RealmDbHelper.getRealmConfig(), "Realm")
        val statuses = Utils.listOf(CutClipStatus.CREATED.value)
        clipsPresenter = ClipsPresenter.create(commonFactory, clipsApi, RealmConnection(RealmDbHelper.getRealmConfig(), "Realm"), realm!!, this,
                extraClipId, 30, listOf(EventLabel.REMOTE_CLIPS), statuses)

        val context = this.context!!
        adapter = HighlightFromClipAdapter(context, clips, this::onListFragmentInteraction)

        // The ids come from getItemId, which derives them from each clip's clipId.
        adapter.setHasStableIds(true)
        super.onCreateView(inflater, container, savedInstanceState)

        clipsView = rootView.findViewById(R.id.clips)
        val layoutManager = GridLayoutManager(this.context, 2)
        clipsView.setLayoutManager(layoutManager)
        clipsView.setAdapter(adapter)
        clipsView.addOnScrollListener(scrollListener)
        return rootView
    }

    private fun onListFragmentInteraction(clip: PersonalClip, clipIndex: Int, selectedIndex: Int) {
        // Null when the item is off screen or not laid out. animateSelection then does nothing,
        // and the card takes its state from bindClip when it is next bound.
        val viewHolder = clipsView.findViewHolderForAdapterPosition(clipIndex) as HighlightFromClipAdapter.CutClipViewHolder?
        adapter.animateSelection(viewHolder, selectedIndex, true)
        listener.onClipsChanged(adapter.selectedClips)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clipsPresenter.onDetach()
        clipsView.removeOnScrollListener(scrollListener)
    }

    override fun onStart() {
        super.onStart()
        clipsPresenter.onAttach()
    }

    /**
     * The whole list is replaced on every delivery, so this is also where a reloaded first page
     * lands.
     */
    override fun showPersonalClips(clips: List<PersonalClip>) {
        this.clips.clear()
        this.clips.addAll(clips)
        adapter.notifyDataSetChanged()
        scrollListener.disableLoading()
    }

    override fun showLoading2() {
    }

    override fun updateData(eventLabel: EventLabel) {
    }

    override fun showData(eventLabel: EventLabel) {
    }

    override fun showError(error: String) {
    }

    override fun showEmpty() {
    }

    interface HighlightInteractionListener {
        fun onClipsChanged(clips: List<PersonalClip>)
    }

    companion object {
        private val TAG = "ClipsListFragment"
    }
}
