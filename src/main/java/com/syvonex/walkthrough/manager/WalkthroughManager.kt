package com.syvonex.walkthrough.manager

import android.util.Log

/**
 * The base class that manages [Walkthrough]s
 *
 */
open class WalkthroughManager {
    companion object {
        private const val LOG_TAG = "WalkthroughManager"
    }

    /**
     * Insertion order decides which satisfied walkthrough is shown first.
     */
    private val walkthroughs = LinkedHashMap<String, Walkthrough>()

    protected fun getWalkthroughs(): MutableMap<String, Walkthrough> {
        return walkthroughs
    }

    /**
     * Adds a walkthrough to be shown when its condition is satisfied
     *
     * @param[walkthrough] Walkthrough to be shown when it is time.
     * Its id must be unique.
     */
    open fun addWalkthrough(walkthrough: Walkthrough) {
        // An existing walkthrough with the same id is replaced.
        walkthroughs[walkthrough.id] = walkthrough
        walkthrough.condition.setChangeListener (fun (isSatisfied: Boolean, id: String) {
            onConditionChanged(walkthrough, isSatisfied, id)
        })
        // If nothing is shown yet, show the first walkthrough whose condition is satisfied
        val showed = findShowingWalkthrough()
        // Only one hint is visible at a time.
        if (showed == null) {
            val result = walkthroughs.entries.firstOrNull{ it.value.condition.isSatisfied }
            Log.d(LOG_TAG, "Walkthrough should be visible: $result")
            result?.let { showWalkthrough(it.value) }
        }
    }

    /**
     * Removes the walkthrough and its related views from the UI
     *
     */
    fun removeWalkthrough(id: String) {
        walkthroughs[id]?.let {
            val walkthrough = it
            walkthrough.removeViews()
            // Detached so later condition changes cannot show a removed walkthrough.
            walkthrough.condition.setChangeListener(null)
        }
        walkthroughs.remove(id)
    }

    private fun findShowingWalkthrough(): MutableMap.MutableEntry<String, Walkthrough>? {
        return walkthroughs.entries.firstOrNull {
            val walkthrough = it.value
            // Visibility comes from the popup, so a dismissed hint frees the slot even though
            // isShown() stays true.
            walkthrough.getPopup()?.isVisible() == true
        }
    }

    private fun onConditionChanged(walkthrough: Walkthrough, isSatisfied: Boolean, key: String) {
        Log.d(LOG_TAG, "ConditionChanged: $walkthrough Condition $isSatisfied  id = $key")
        if (isSatisfied) {
            // Show new walkthrough
            val shown = findShowingWalkthrough()
            // A walkthrough skipped here is not queued; it is shown only on a later condition
            // change or addWalkthrough().
            if (shown == null) {
                Log.d(LOG_TAG, "show: $walkthrough")
                showWalkthrough(walkthrough)
            } else {
                Log.d(LOG_TAG, "Already showed: $shown")
                // Do not show anything. Wait user to finish current showed walkthrough
            }
        } else {
            // Receives the walkthrough id and the key of the condition that changed, before the
            // hint is dismissed.
            if (walkthrough.isShown()) {
                walkthrough.getHideListener()?.invoke(walkthrough.id, key)
                walkthrough.hide()
            }
        }
    }

    protected open fun showWalkthrough(walkthrough: Walkthrough) {
        // Because isShown() never resets, the show listener fires only on the first show.
        if (!walkthrough.isShown()) {
            walkthrough.getShowListener()?.invoke(walkthrough.id)
        }
        walkthrough.show()
    }
}
