/*
 * Receives each clip count that ClipCountPresenter gets from the server.
 */
package com.syvonex.player.core.presentation.panorama.clips

interface CountStorage {
    fun saveCount(count: Int)
}
