/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view through.
 */
package com.syvonex.player.policy

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
