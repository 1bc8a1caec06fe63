/*
 * Picks the navigation intent by reading event counters in a fixed order: upcoming, team, live,
 * then more videos. A previous intent that is not default navigation is returned unchanged. If a
 * counter it needs is missing, the result is null, because that counter is still loading. The
 * first counter with a positive count chooses the intent from NavigationActivity.createIntent. If
 * every counter it reads is zero, the previous intent is kept.
 */
package com.syvonex.player.ui.sport

import android.content.Context
import android.content.Intent
import android.util.Log
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.event.EventsCounter
import com.syvonex.player.ui.main.NavigationActivity

/**
 * Utility that selects default categories tab according to corresponding categories that is not
 * null
 */
object DefaultTabSelector {
    fun selectDefaultTab(
        context: Context,
        previousIntent: Intent,
        counterHashMap: HashMap<EventLabel, EventsCounter>
    ): Intent? {
        // Such intents pass through without any counter being read.
        if (!NavigationActivity.isDefaultNavigation(previousIntent)) {
            return previousIntent
        }

        var selectedIntent: Intent? = previousIntent
        Log.d(
            "DefaultTabSelectorUtil",
            " eventsCountPresenter.getCounterSet() size = " + counterHashMap.size
        )

        // A positive upcoming count returns at once, so the other counters are not read and may
        // still be missing.
        val upcomingCounter = counterHashMap[EventLabel.UPCOMING]
        if (upcomingCounter != null) {
            if (upcomingCounter.eventsCount > 0) {
                selectedIntent =
                    NavigationActivity.createIntent(context, 8, 0)
                return selectedIntent
            }
        } else {
            // counters of upcoming labels are loading
            return null
        }

        // Example: upcoming 0 and team 3 give createIntent(context, 8, 1), and the live and
        // more-videos counters are never looked up.
        val favoriteCounter = counterHashMap[EventLabel.MY_TEAM]
        if (favoriteCounter != null) {
            if (favoriteCounter.eventsCount > 0) {
                selectedIntent =
                    NavigationActivity.createIntent(context, 8, 1)
            } else {
                val liveCounter = counterHashMap[EventLabel.DISCOVER_LIVE_GAMES]
                if (liveCounter != null) {
                    if (liveCounter.eventsCount > 0) {
                        // go to the live tab
                        selectedIntent =
                            NavigationActivity.createIntent(
                                context,
                                9,
                                0
                            )
                    } else {
                        // This is reached only when the upcoming, team and live counts are all
                        // zero or less.
                        val moreCounter = counterHashMap[EventLabel.MORE_VIDEOS]
                        if (moreCounter != null) {
                            if (moreCounter.eventsCount > 0) {
                                // go to videos tab
                                selectedIntent =
                                    NavigationActivity.createIntent(
                                        context,
                                        9,
                                        1
                                    )
                            }
                        } else {
                            // counters of more videos labels are loading
                            return null
                        }
                    }
                } else {
                    // counters of live labels is loading
                    return null
                }
            }
        } else {
            // counters of team labels are loading
            return null
        }

        // Still previousIntent when none of the counters read had a positive count.
        return selectedIntent
    }
}
