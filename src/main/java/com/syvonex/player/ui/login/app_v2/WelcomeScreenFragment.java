/*
 * Shows a welcome page whose continue button moves the user on to a next screen given as an
 * Intent. newInstance stores that intent in the arguments, and onCreate reads it back into a
 * field. A tap on the continue button asks the host activity, which must implement
 * AuthenticationProvider, to open it. The keyboard is hidden on each resume using the root view
 * kept from onCreateView.
 */
package com.syvonex.player.ui.login.app_v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.ui.BaseFragment;

import syvonex.socialgoal.R;

public class WelcomeScreenFragment extends BaseFragment {

    public static final String TAG = "WelcomeScreenFragment";
    private static final String KEY_NEXT_SCREEN_INTENT = "start_next_screen_intent";
    /**
     * Null when the fragment was created without arguments or newInstance received null;
     * onViewClicked still passes it to openScreen as is.
     */
    private Intent nextScreenIntent;
    private View rootView;
    private AuthenticationProvider authenticationProvider;

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are absent when the fragment is built with its no-argument constructor instead
        // of newInstance.
        if (args != null) {
            nextScreenIntent = args.getParcelable(KEY_NEXT_SCREEN_INTENT);
        }
    }

    public static WelcomeScreenFragment newInstance(Intent nextScreenIntent) {
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NEXT_SCREEN_INTENT, nextScreenIntent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.welcome_page, container, false);
        FragmentActivity activity = getActivity();
        // Fails fast with IllegalStateException when the host cannot supply openScreen.
        if (!(activity instanceof AuthenticationProvider)) {
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        }
        authenticationProvider = (AuthenticationProvider) activity;
        final Unbinder unbinder = ButterKnife.bind(this, rootView);
        setUnbinder(unbinder);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment no longer holds a destroyed view; onResume runs only after a new
        // view has been created.
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses rootView, which onCreateView always sets before the fragment can resume.
        SystemUtils.hideKeyboard(rootView);
    }

    @OnClick(R.id.continueButton)
    public void onViewClicked() {
        // The provider is set in onCreateView and never cleared here, so the null check covers
        // only taps before that point.
        if (authenticationProvider != null) {
            authenticationProvider.openScreen(nextScreenIntent);
        }
    }
}
