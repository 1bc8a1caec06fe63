/*
 * Supplies the feed's ViewPager with one page per tab title, choosing both the titles and the kind
 * of page from a navigation page number. createAdapter maps the page number, and for page 0 the
 * user's demo status, to a string-array resource. getItem then builds event lists for pages 0 and
 * 1, and for page 2 a clips, clubs or event list depending on position. Instantiated fragments are
 * remembered weakly by position so the host can reach the live page through getFragmentAt, and an
 * optional listener is told about each one.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.ui.feed.clip.ClipsListFragment;
import com.syvonex.player.ui.management.users.ClubsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

public class FeedPagerAdapter extends FragmentPagerAdapter {

    // Interfaces
    public interface PageFragmentListener {

        void onFragmentInstantiated(Fragment fragment);
    }

    // Constants
    // ---------
    private static final String TAG = "d";

    // Data
    // ----
    private final List<String> titles = new ArrayList<>();
    /**
     * Weak, so this map does not keep alive pages the FragmentManager has dropped. An entry is
     * overwritten each time its position is instantiated again.
     */
    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
    private final int navigationPage;
    private PageFragmentListener listener;

    // Constructors
    // ------------
    public FeedPagerAdapter(FragmentManager fragmentManager, String[] defaultTitles, int navigationPage) {
        super(fragmentManager);

        titles.clear();
        titles.addAll(Arrays.asList(defaultTitles));

        this.navigationPage = navigationPage;
    }

    public FeedPagerAdapter(Context ctx, FragmentManager fragmentManager) {
        // The default titles always go with navigation page 0, so getItem builds event list pages.
        this(fragmentManager, ctx.getResources().getStringArray(R.array.feed_tabs_default), 0);
    }


    // Static factory methods
    // ----------------------

    public static FeedPagerAdapter createAdapter(final Context ctx, FragmentManager fm, final int navigationPage) {
        return createAdapter(ctx, fm, navigationPage, null);
    }

    public static FeedPagerAdapter createAdapter(final Context ctx, FragmentManager fm, int navigationPage, User user) {

        final String[] defaultTitles;

        switch (navigationPage) {
            case 0:
                // Page 0 gets the demo tab set when the user has demo events or is a demo user. A
                // null user gets the default set.
                if (user != null && (user.hasDemoEvents() || user.getUserRole() == UserRole.DEMO_USER)) {
                    defaultTitles = ctx.getResources().getStringArray(R.array.feed_tabs_public_with_demo);
                } else {
                    defaultTitles = ctx.getResources().getStringArray(R.array.feed_tabs_default);
                }
                break;
            case 1:
                defaultTitles = ctx.getResources().getStringArray(R.array.feed_tabs_default);
                break;
            case 2:
                defaultTitles = ctx.getResources().getStringArray(R.array.my_area_tabs);
                break;
            // Pages 3 and 4 log an error and throw when SystemUtils.isNotReleaseBuild accepts the
            // base URL. Otherwise there is no break, so they continue into default.
            case 3:
            case 4:
                final String message = " Shouldn't pass this params here; NavigationInterface = " + navigationPage;
                Log.e(TAG, message);

                if (SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance().getBaseUrl())) {
                    throw new IllegalStateException(message);
                }

            default:

                // Outside debug builds the default titles are used with navigation page 0, as in
                // the Context constructor, so getItem can build the pages.
                if (SyvonexApplicationCore.getInstance().isDebugBuild()) {
                    throw new IllegalStateException("Case not implemented @FeedFragment.FeedNavigation int navigationPage = " + navigationPage);
                }

                defaultTitles = ctx.getResources().getStringArray(R.array.feed_tabs_default);

                Log.e(TAG, "Undefined navigation menu; @FeedFragment.FeedNavigation navigationPage = " + navigationPage);
                // For example, page 7, or page 3 when it does not throw, leaves here as page 0
                // with the default titles.
                navigationPage = 0;
        }

        return new FeedPagerAdapter(fm, defaultTitles, navigationPage);
    }

    // Public methods
    // --------------
    @Override
    public int getCount() {
        // The page count comes from the title array, so the chosen resource decides how many
        // positions getItem is asked for.
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result;

        // FragmentPagerAdapter calls getItem only for a position that has no fragment in the
        // FragmentManager yet.
        switch (navigationPage) {
            case 0:
            case 1:
                result = EventsListFragment.newInstance(position, navigationPage);
                break;
            case 2:

                // On page 2, position 0 is clips and position 2 is clubs. Every other position,
                // such as 1 or 3, is an event list created with navigation page 2.
                switch (position) {
                    case 0:
                        result = ClipsListFragment.Companion.newInstance(null, position);

                        break;
                    case 2:
                        result = ClubsFragment.newInstance(position);
                        break;
                    default:
                        result = EventsListFragment.newInstance(position, 2);
                }
            break;
            default:
                // Reachable only through the public three-argument constructor with a page other
                // than 0, 1 or 2, because createAdapter turns unknown pages into 0.
                throw new IllegalStateException("Navigation page not implemented; navigationPage = " + navigationPage);
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: " + titles.get(position));
        return titles.get(position);
    }

    public Fragment getFragmentAt(int position) {
        // Null when the position was never instantiated or its fragment has been garbage
        // collected.
        if (fragments.get(position) !=  null) {
            return fragments.get(position).get();
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already held by the FragmentManager when there is one. After
        // recreation, the map and listener therefore get the restored fragment rather than a new
        // one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, new WeakReference<Fragment>(fragment));

        // The listener is set after construction, so pages instantiated before setListener are not
        // reported.
        if (listener != null) {
            listener.onFragmentInstantiated(fragment);
        }

        return fragment;
    }

    public void setListener(PageFragmentListener listener) {
        this.listener = listener;
    }
}
