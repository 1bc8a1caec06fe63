/*
 * Sends a row click inside a team suggestion popup to the details fragment, along with the popup
 * and the row position, so the fragment can pick the matching suggestion.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.view.View
import android.widget.AdapterView
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamSuggestionPopup

internal class PopupItemSelectedListener(
        private val popup: TeamSuggestionPopup,
        private val editText: CustomEditText,
        private val fragment: CreateEventDetailsFragment
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.selectTeamSuggestion(popup, position)
    }
}
