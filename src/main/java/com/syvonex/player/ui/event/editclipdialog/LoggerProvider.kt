/*
 * Builds a new RealmConnection, labelled for the edit-clip dialog, on every invoke, using the
 * configuration from RealmDbHelper.
 */
package com.syvonex.player.ui.event.editclipdialog

import com.syvonex.player.RealmConnection
import com.syvonex.player.core.database.RealmDbHelper

internal object LoggerProvider : (() -> RealmConnection) {
    override fun invoke(): RealmConnection {
        return createLogger()
    }

    fun createLogger() = RealmConnection(RealmDbHelper.getRealmConfig(), "EditClipDialogFragment")
}
