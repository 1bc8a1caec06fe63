/*
 * Fragment base that keeps a set of presenters, attaches each one as it is added, and detaches and
 * forgets all of them when the view is destroyed. EventPresenter instances also get onStart called
 * on pause and onStop called on resume.
 */
package com.syvonex.player.ui;

import com.syvonex.player.core.presentation.EventPresenter;
import com.syvonex.player.core.presentation.Presenter;

import java.util.HashSet;
import java.util.Set;

abstract public class BaseFragment2 extends BaseFragment {
    private final Set<Presenter> presenters = new HashSet<>();

    /**
     * Attaches even when the presenter is already held, so a repeated call runs onAttach again. A
     * null presenter only prints a stack trace.
     */
    protected void addPresenter(Presenter presenter) {
        if (presenter != null) {
            if (!presenters.contains(presenter)) {
                presenters.add(presenter);
            }

            presenter.onAttach();
        } else {
            new IllegalArgumentException("Presenter is null").printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Presenter presenter : presenters) {
            presenter.onDetach();
        }
        // Cleared so that a recreated view starts with no presenters.
        presenters.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Presenter presenter : presenters) {
            if (presenter instanceof EventPresenter) {
                ((EventPresenter) presenter).onStart();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Presenter presenter : presenters) {
            if (presenter instanceof EventPresenter) {
                ((EventPresenter) presenter).onStop();
            }
        }
    }
}
