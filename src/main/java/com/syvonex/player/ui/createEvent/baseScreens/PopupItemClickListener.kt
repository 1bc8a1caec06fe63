/*
 * Sends a click on a team suggestion popup to the details fragment, which picks the suggestion for
 * that popup; the clicked view is not passed on.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.view.View
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamSuggestionPopup

internal class PopupItemClickListener(
        private val popup: TeamSuggestionPopup,
        private val editText: CustomEditText,
        private val fragment: CreateEventDetailsFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.selectTeamSuggestion(popup)
    }
}
