/*
 * Extends the attach/detach lifecycle with start and stop callbacks.
 */
package com.syvonex.player.core.presentation

interface EventPresenter : Presenter {
    fun onStart()
    fun onStop()
}
