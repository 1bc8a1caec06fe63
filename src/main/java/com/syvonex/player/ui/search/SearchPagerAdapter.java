/*
 * Supplies the search tab pages to a ViewPager as fragments, one page per title in
 * R.array.search_tabs. instantiateItem finds or creates each page under a tag built from the
 * container id and position. destroyItem detaches pages rather than removing them. All changes
 * from one update pass go into a single transaction that finishUpdate commits. Calling
 * setEventsMode(true) and then notifyDataSetChanged makes getItemPosition reject the clubs page,
 * so instantiateItem removes it and builds an events list in its place.
 */
package com.syvonex.player.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.player.ui.clubs.ClubsListFragment;
import com.syvonex.player.ui.feed.EventsListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

public class SearchPagerAdapter
		extends PagerAdapter {
	
	private static final String TAG = "c";
	private final FragmentManager fragmentManager;
	private final List<String> titles = new ArrayList<>();
	private final int navigationPage;
	private boolean eventsMode = false;

	private FragmentTransaction currentTransaction = null;
	private Fragment currentPrimaryItem = null;
	private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

	private SearchPagerAdapter(FragmentManager fm, String[] tabTitles, int navigationPage) {
		fragmentManager = fm;
		titles.clear();
		titles.addAll(Arrays.asList(tabTitles));
		this.navigationPage = navigationPage;
	}
	
	SearchPagerAdapter(Context context, FragmentManager fm) {
		this(fm, context.getResources().getStringArray(R.array.search_tabs), 3);
	}

	/**
	 * Uses the same tag form as FragmentPagerAdapter: for example, container id 7 and position 1
	 * give android:switcher:7:1, so each slot maps to one fragment in the manager.
	 */
	private static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	@SuppressLint("CommitTransaction")
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		// Detaching keeps the fragment and its state in the manager, so instantiateItem can find
		// it again by tag and reattach it.
		currentTransaction.detach((Fragment)object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			// Committed at once so the added and attached fragments have views before the pager
			// matches them through isViewFromObject.
			currentTransaction.commitNowAllowingStateLoss();
			currentTransaction = null;
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	
	public Fragment createFragment(int position) {
		
		// The public constructor always passes 3, so only that case is reached. Position 2 is the
		// clubs list, and every other position is the events list or the admin and user clubs
		// page, depending on eventsMode.
		switch(navigationPage) {
			case 3:
				
				if(position==2) {
					return ClubsListFragment.newInstance(position);
				}
				if(eventsMode)
					return EventsListFragment.newInstance(position, navigationPage);
				else {
					return AdminAndUserClubsFragment.newInstance();
				}
			default:
				throw new IllegalStateException("Navigation page not implemented; navigationPage = " + navigationPage);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		if(eventsMode && object instanceof AdminAndUserClubsFragment)
			return POSITION_NONE;
		return POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Log.d(TAG, "getPageTitle: "+titles.get(position));
		return titles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public Fragment getFragmentAt(int i) {
		if (fragmentRefs.get(i) != null) {
			return fragmentRefs.get(i).get();
		}
		return null;
	}

	@Override
	@SuppressLint("CommitTransaction")
	public Object instantiateItem(ViewGroup container, int position) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		final long itemId = this.getItemId(position);
		String name = makeFragmentTag(container.getId(), itemId);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		// A fragment that getItemPosition marks POSITION_NONE, which in events mode is the
		// AdminAndUserClubsFragment, is removed so that createFragment can supply the events list
		// for that slot.
		if (fragment != null && this.getItemPosition(fragment) == POSITION_NONE) {
			fragment.setRetainInstance(false);
			currentTransaction.remove(fragment);
			fragment = null;
		}
		if (fragment != null) {
			currentTransaction.attach(fragment);
		} else {
			fragment = this.createFragment(position);
			currentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));
		}
		// New or reattached pages start hidden; setPrimaryItem later shows the one the pager
		// selects.
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		// Weak references let getFragmentAt return a page without keeping it alive; it returns
		// null for slots never built or already collected.
		this.fragmentRefs.put(position, new WeakReference<>(fragment));
		return fragment;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
	
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

	public void setEventsMode(boolean m) {
		eventsMode=m;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		int id = container.getId();

		// The container id is part of every fragment tag, so a pager without an id could not find
		// its fragments again.
		if (id == View.NO_ID)
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
	}
}
