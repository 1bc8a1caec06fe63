package com.syvonex.player.ui.highlight.clip

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * Hosts HighlightFragment, which picks the cloud clips a highlight is made from. An
 * "extra_clip_id" extra is handed on to the fragment.
 */
class HighlightActivity : AppCompatActivity(), HighlightFragment.HighlightInteractionListener {
    /**
     * The clips currently selected in the fragment, in selection order.
     */
    private var selectedClips: List<PersonalClip> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment = HighlightFragment()
            val arguments = Bundle()
            arguments.putString(EXTRA_CLIP_ID, intent.getStringExtra(EXTRA_CLIP_ID))
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit()
        }
    }

    override fun onClipsChanged(clips: List<PersonalClip>) {
        selectedClips = clips
    }

    companion object {
        private const val EXTRA_CLIP_ID = "extra_clip_id"
    }
}
