/*
 * Wraps a FeedCardPopupMenu so that showing it can be handed over and run as a Runnable.
 */
package com.syvonex.player.ui.event.editclipdialog

import com.syvonex.player.ui.feed.popup.FeedCardPopupMenu

private class CallbackRunnable(private val popupMenu: FeedCardPopupMenu) : Runnable {
    override fun run() {
        popupMenu.show()
    }
}
