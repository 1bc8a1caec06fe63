/*
 * Collects a name, a music switch and the clips picked in HighlightFragment, and turns them into a
 * HighlightFromClips request. The fragment reports each change of selection through
 * onClipsChanged, which stores a copy and enables Create only while something is selected. Each
 * Create builds a fresh ClipsApi service and a new presenter and detaches the earlier one, so at
 * most one presenter is attached at a time. onDestroy detaches the last one, and a reported
 * highlight shows a toast and closes the screen.
 */
package com.syvonex.player.ui.highlight.clip

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.presentation.highlight.HighlightFromClipsPresenter
import com.syvonex.player.core.presentation.highlight.HighlightFromClipsView
import com.syvonex.player.core.presentation.model.PersonalClip
import syvonex.socialgoal.R

/**
 * Hosts HighlightFragment, which picks the cloud clips a highlight is made from. An
 * "extra_clip_id" extra is handed on to the fragment. Create sends the chosen clips, in selection
 * order, with the name and music switch to the server through HighlightFromClipsPresenter.
 */
class HighlightActivity : AppCompatActivity(), HighlightFragment.HighlightInteractionListener,
        HighlightFromClipsView {
    /**
     * The clips currently selected in the fragment, in selection order.
     */
    private var selectedClips: List<PersonalClip> = emptyList()
    private var presenter: HighlightFromClipsPresenter? = null
    private val component = SyvonexApplication.getInstance().component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlight)
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment = HighlightFragment()
            val arguments = Bundle()
            // getStringExtra gives null when the intent lacks the extra; that null is then stored
            // in the fragment's arguments under the same key.
            arguments.putString(EXTRA_CLIP_ID, intent.getStringExtra(EXTRA_CLIP_ID))
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                    .add(R.id.highlight_clips_container, fragment)
                    .commit()
        }
        // Set on every creation, including recreations where the fragment manager restored the
        // fragment.
        findViewById<Button>(R.id.create_highlight).setOnClickListener { createHighlight() }
    }

    override fun onClipsChanged(clips: List<PersonalClip>) {
        // The list is copied, so later changes to the list the fragment passed in do not alter
        // what Create sends. An empty selection disables the button.
        selectedClips = ArrayList(clips)
        findViewById<Button>(R.id.create_highlight).isEnabled = selectedClips.isNotEmpty()
    }

    /**
     * A blank name goes out as null.
     */
    private fun createHighlight() {
        // The name is trimmed first, so "  Final  " goes out as "Final", and a name of only spaces
        // becomes empty and then null.
        val name = findViewById<EditText>(R.id.highlight_name).text.toString().trim()
        val data = HighlightFromClips(if (name.isEmpty()) null else name, findViewById<Switch>(R.id.highlight_music).isChecked,
                selectedClips.map { it.clipId }, ClipEntity.HIGHLIGHT_FROM_CLIP, ClipEntity.SOURCE_CLOUD)
        // Built on each Create, with the access token read at that moment.
        val service = component.apiClientFactory.createService(component.apiHelper, ClipsApi::class.java,
                component.authStorage.getAccessToken(), GsonHolder.getGson())
        // The previous presenter is detached first, so repeated taps replace it instead of leaving
        // several presenters attached.
        presenter?.onDetach()
        presenter = HighlightFromClipsPresenter(this, service, component.schedulerProvider, component.timeoutHelper,
                component.errorProcessor, data).also { it.onAttach() }
    }

    override fun onDestroy() {
        presenter?.onDetach()
        super.onDestroy()
    }

    override fun showHighlight(clip: PersonalClip?) {
        component.toastProvider.showToast(R.string.message_creating_your_highlight, Toast.LENGTH_SHORT, 1)
        finish()
    }

    override fun showError() {
    }

    override fun showError(errorMessage: String) {
        component.toastProvider.showText(errorMessage, Toast.LENGTH_SHORT, 1)
    }

    override fun showEmpty() {
    }

    companion object {
        private const val EXTRA_CLIP_ID = "extra_clip_id"
    }
}
