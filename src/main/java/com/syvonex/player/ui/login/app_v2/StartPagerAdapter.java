/*
 * Supplies the start screen's pages: one tab per title in the start_screen_tabs resource array.
 * Position 0 creates the email login fragment, and every other position creates a sign-up
 * fragment.
 */
package com.syvonex.player.ui.login.app_v2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvonex.socialgoal.R;

public class StartPagerAdapter extends FragmentPagerAdapter {

    private final List<String> pageTitles = new ArrayList<>();
    private static final String TAG = "c";

    public StartPagerAdapter(FragmentManager fm, String[] pageTitles) {
        super(fm);
        // The list is only filled here; getCount and getPageTitle read from it.
        this.pageTitles.clear();
        this.pageTitles.addAll(Arrays.asList(pageTitles));
    }

    public static StartPagerAdapter create(Context context, FragmentManager fragmentManager){
        final String[] titles = context.getResources().getStringArray(R.array.start_screen_tabs);
        return new StartPagerAdapter(fragmentManager, titles);
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment;
        // Any position other than 0 gets a sign-up page, so for example three titles would yield
        // two sign-up fragments.
        if (position == 0) {
            fragment = LoginEmailFragment.createDefault();
        } else {
            fragment = SignUpFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: " + pageTitles.get(position));
        // The title comes from the array by position and throws if the position is past its end.
        return pageTitles.get(position);
    }
}
