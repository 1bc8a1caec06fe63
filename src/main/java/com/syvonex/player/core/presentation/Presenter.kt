/*
 * Lifecycle contract presenters follow as their view attaches and detaches.
 */
package com.syvonex.player.core.presentation

interface Presenter {
    fun onAttach()
    fun onDetach()
}
