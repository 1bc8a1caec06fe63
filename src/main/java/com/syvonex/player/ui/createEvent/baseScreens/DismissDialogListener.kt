/*
 * Closes the dialog a button was clicked in, whichever button it was.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
