/*
 * A dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.syvonex.player.ui.event.editclipdialog

import android.content.DialogInterface

private object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
