package com.syvonex.player.ui.createEvent.baseScreens

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * The three create-event steps in order: sport (0), type (1), details (2). Each page is given its
 * own index as the step it answers to.
 */
class CreateEventPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> CreateEventSportFragment.createInstance(position)
            1 -> CreateEventTypeFragment.createInstance(position)
            2 -> CreateEventDetailsFragment.createInstance(position)
            else -> throw IllegalArgumentException("Undefined create event step = $position")
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
