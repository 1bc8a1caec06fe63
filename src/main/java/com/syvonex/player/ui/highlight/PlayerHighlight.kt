package com.syvonex.player.ui.highlight

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.highlight.CreateHighlightServerPresenter
import com.syvonex.player.core.presentation.highlight.HighlightServerView
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.ui.event.HighlightScreenView
import com.syvonex.player.ui.event.player.PlayerControlsViewModel
import syvonex.socialgoal.R

/**
 * The player's "Create highlight" screen: a HighlightScreenView laid over the player. Its name and
 * switches become the HighlightData that CreateHighlightServerPresenter sends for a highlight of
 * the event's tags. The server tells when the highlight is ready by push.
 */
internal class PlayerHighlight(private val root: RelativeLayout, private val event: Event,
                      private val viewModel: PlayerControlsViewModel) :
        HighlightScreenView.OnHighlightScreenInteractionListener, HighlightServerView {

    private val component = SyvonexApplication.getInstance().component
    private val screen = HighlightScreenView(root.context)
    private var presenter: CreateHighlightServerPresenter? = null

    init {
        screen.setOnHighlightScreenInteractionListener(this)
        // A highlight is made of the event's tags; clips and highlights have none.
        viewModel.setAddTagAllowed(!EventCache.isHighlightLabel(event.eventLabel))
    }

    /**
     * The screen is added on first use; it hides through its RelativeLayout parent.
     */
    fun show() {
        if (screen.parent == null) {
            root.addView(screen, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
        }
        screen.resetInputs()
        screen.visibility = View.VISIBLE
    }

    fun release() {
        presenter?.onDetach()
    }

    override fun onCreateRequested(settings: HighlightScreenView.ScreenSettings) {
        val data = HighlightData(settings.name, settings.soundEnabled, settings.graphicsEnabled, event.uniqueId,
                HighlightData.SOURCE_CLOUD, HighlightData.TYPE_CLIP)
        presenter?.onDetach()
        presenter = CreateHighlightServerPresenter.create(component, this, data).also { it.onAttach() }
        screen.visibility = View.GONE
    }

    override fun onBackRequested() {
        screen.visibility = View.GONE
    }

    /**
     * While the screen shows, the player's other controls step aside.
     */
    override fun onVisibilityChanged(hidden: Boolean) {
        viewModel.setEventTagEnabled(!hidden)
    }

    override fun showHighlight(clip: PersonalClip?) {
        component.toastProvider.showToast(R.string.message_creating_your_highlight, Toast.LENGTH_SHORT, 1)
    }

    override fun showServerError() {
    }

    override fun showError(errorMessage: String) {
        component.toastProvider.showText(errorMessage, Toast.LENGTH_SHORT, 1)
    }

    override fun showEmpty() {
    }
}
