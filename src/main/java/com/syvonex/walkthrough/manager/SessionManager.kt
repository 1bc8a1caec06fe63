/*
 * Limits a session to one walkthrough: once one is shown, adding or showing any other id is logged
 * and ignored. Showing drops every other walkthrough from the map, so later conditions can only
 * act on the shown one.
 */
package com.syvonex.walkthrough.manager

import android.util.Log

/**
 * The manager that shows a single walkthrough in a session:
 * once a walkthrough is shown, all other walkthroughs are dropped.
 *
 */
class SessionManager : WalkthroughManager() {

    private var shownId: String? = null

    override fun addWalkthrough(walkthrough: Walkthrough) {
        if (shownId != null && (walkthrough.id != shownId)) {
            Log.d("WalkthroughManager", "Walkthrough is already showed in this session. There is no reason to add another one: $walkthrough")
            return
        }
        super.addWalkthrough(walkthrough)
    }

    override fun showWalkthrough(walkthrough: Walkthrough) {
        if (shownId != null && (walkthrough.id != shownId)) {
            Log.d("WalkthroughManager", "Walkthrough is already showed in this session. There is no reason to show another one: $walkthrough")
            return
        }
        shownId = walkthrough.id
        replaceWalkthroughs(walkthrough)
        super.showWalkthrough(walkthrough)
    }

    private fun replaceWalkthroughs(walkthrough: Walkthrough) {
        // Change listeners are detached before clearing, so the dropped walkthroughs' conditions
        // stop calling back into this manager.
        getWalkthroughs().values.filter { it.id != walkthrough.id }.forEach {
            it.condition.setChangeListener(null)
        }
        getWalkthroughs().clear()
        getWalkthroughs()[walkthrough.id] = walkthrough
    }


}
