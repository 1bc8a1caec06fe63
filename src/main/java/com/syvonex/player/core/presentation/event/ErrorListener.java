/*
 * View callback with one argument-free hook, onError, for reporting a failure.
 */
package com.syvonex.player.core.presentation.event;

import com.syvonex.player.core.presentation.BaseView;

public interface ErrorListener extends BaseView {
    void onError();
}
