package com.syvonex.player.core.util;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class TabPagerBinder {

    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;

    /**
     * binds a viewPager to a tabLayout, unbinds and previously bound sources.
     *
     * @param tabLayout
     * @param viewPager
     * @return tabSelectedListener for use with remove listeners directly
     */
    public TabLayout.ViewPagerOnTabSelectedListener bindViewPager(TabLayout tabLayout, final ViewPager viewPager) {
        // The listener from an earlier bind is removed from this layout first, so repeated binds
        // leave one listener attached.
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Moves the pager only when tab.getPosition() differs from the current item, and does so
                // without animation.
                if (tab.getPosition() != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(tab.getPosition(), false);
                    tab.select();
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        return tabSelectedListener;
    }

    /**
     * Clears the stored listener so a later bind does not try to remove it again.
     */
    public void unbindViewPager(TabLayout tabLayout) {
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabSelectedListener = null;
    }
}
