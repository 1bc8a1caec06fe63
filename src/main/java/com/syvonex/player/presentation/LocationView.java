/*
 * Callback through which a location fix is handed to whatever displays it.
 */
package com.syvonex.player.presentation;

import android.location.Location;

public interface LocationView {

	void showLocation(Location location);

}
