/*
 * Callback through which the chosen Club reaches its listener.
 */
package com.syvonex.player.ui;

import com.syvonex.player.core.presentation.model.Club;

public interface ClubSelectionListener {

	void onClubSelected(Club club);

}
