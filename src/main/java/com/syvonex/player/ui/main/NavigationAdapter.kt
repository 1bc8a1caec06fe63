/*
 * Switches the single content container between feed pages and a user profile page, chosen by a
 * navigation id. Each feed id gets its own tag, so a feed fragment the fragment manager still
 * holds is reused instead of rebuilt. The profile fragment is cached in a field instead.
 * currentFragment remembers the last feed shown, so a new feed keeps its tab when no start
 * position is given. Unknown ids are reported to the exception logger and still shown as a feed.
 */
package com.syvonex.player.ui.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log

import com.syvonex.player.core.util.ExceptionLogger
import com.syvonex.player.ui.feed.FeedFragment
import com.syvonex.player.ui.main.user_profile.UserProfileFragment

import syvonex.socialgoal.R

open class NavigationAdapter(
    private var fragmentManager: FragmentManager,
    private val exceptionLogger: ExceptionLogger
) {
    /**
     * Set only by replaceFragment, so it holds the last feed shown; showing the profile leaves it
     * unchanged.
     */
    private var currentFragment: Fragment? = null
    /**
     * Kept between calls so every profile visit reuses one instance.
     */
    private var userProfileFragment: UserProfileFragment? = null
    private val containerId = R.id.content
    private val logTag = NavigationAdapter::class.java.simpleName

    companion object

    // 0 and 1 show a feed page, 2 shows the user profile; anything else falls back to a feed page
    @JvmOverloads
    open fun showFragmentForNavigation(navigationId: Int, startPosition: Int? = null) {
        when (navigationId) {
            0 -> {
                showFeedFragment(
                    navigationId, startPosition
                )
            }
            1 -> {
                showFeedFragment(
                    navigationId, startPosition
                )
            }
            2 -> {
                showUserProfile(startPosition)
            }
            else -> {
                // The exception is only reported, never thrown, and navigation goes on: id 5, for
                // example, shows a feed tagged with TAG plus "5".
                val exception = IllegalStateException(
                    "Not defined fragment executor for this navigation = $navigationId"
                )
                exceptionLogger.reportException(exception)
                showFeedFragment(
                    navigationId, startPosition
                )
            }
        }
    }

    protected fun showFeedFragment(navigationId: Int, startPosition: Int?) {
        // For example, id 1 gives "${FeedFragment.TAG}1", so ids 0 and 1 each own a separate feed
        // fragment.
        val tag = "${FeedFragment.TAG}$navigationId"
        replaceFragment(getOrCreateFeedFragment(navigationId, tag, startPosition), tag)
        Log.d(logTag, "onNavigationItemSelected action_feed_my_club")
    }

    protected fun getOrCreateFeedFragment(
        navigationId: Int, tag: String, startPosition: Int?
    ): FeedFragment {
        var position = startPosition
        if (position == null) {
            // With no start position, the tab of the feed shown last carries over: if it was on
            // tab 3, the new feed selects tab 3, and if none was shown it selects 0.
            position = ((currentFragment as? FeedFragment)?.currentPosition) ?: 0
        }
        @Suppress("UnnecessaryVariable")
        val fragment = fragmentManager.findFragmentByTag(tag)
            ?: FeedFragment.newInstance(navigationId)
        (fragment as FeedFragment).selectTab(position)
        return fragment
    }

    protected fun replaceFragment(fragment: FeedFragment, tag: String) {
        // Recorded before the commit, so the next lookup sees it even though the transaction runs
        // later.
        currentFragment = fragment
        fragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .commitAllowingStateLoss()
    }

    protected fun showUserProfile(page: Int?) {
        val fragment = getOrCreateUserProfileFragment(page)
        userProfileFragment = fragment
        // The four animations are enter, exit, pop-enter and pop-exit.
        fragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out
            )
            .replace(containerId, fragment, UserProfileFragment.TAG)
            .commitAllowingStateLoss()
    }

    protected fun getOrCreateUserProfileFragment(startPage: Int?): UserProfileFragment {
        // The cached field is preferred over a manager lookup; only the first call creates a new
        // fragment.
        val fragment = userProfileFragment ?: UserProfileFragment.newInstance()
        // A null page leaves the profile on whatever page it already had.
        startPage?.also {
            fragment.selectPage(startPage)
        }
        return fragment
    }
}
