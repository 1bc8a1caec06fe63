package com.syvonex.player.core.util;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class TabPagerBinder {

    private TabLayout.i tabSelectedListener;

    /**
     * binds a viewPager to a tabLayout, unbinds and previously bound sources.
     *
     * @param tabLayout
     * @param viewPager
     * @return tabSelectedListener for use with remove listeners directly
     */
    public TabLayout.i bindViewPager(TabLayout tabLayout, final ViewPager viewPager) {
        // The listener from an earlier bind is removed from this layout first, so repeated binds
        // leave one listener attached.
        if (tabSelectedListener != null) {
            tabLayout.b(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.i(viewPager) {

            @Override
            public void a(final TabLayout.f tab) {
                super.a(tab);
                // Moves the pager only when tab.c() differs from the current item, and does so
                // without animation.
                if (tab.c() != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(tab.c(), false);
                    tab.e();
                }
            }

            @Override
            public void b(final TabLayout.f tab) {
                super.b(tab);
            }

            @Override
            public void c(final TabLayout.f tab) {
                super.c(tab);
            }
        };
        tabLayout.a(tabSelectedListener);
        return tabSelectedListener;
    }

    /**
     * Clears the stored listener so a later bind does not try to remove it again.
     */
    public void unbindViewPager(TabLayout tabLayout) {
        tabLayout.b(tabSelectedListener);
        tabSelectedListener = null;
    }
}
