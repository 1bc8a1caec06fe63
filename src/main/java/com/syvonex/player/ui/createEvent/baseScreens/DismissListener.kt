/*
 * Closes the dialog a button was clicked in, whichever button it was.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.DialogInterface

/** Close dialog listener.  */
object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
