/*
 * Binds and unbinds the image and text views of an AdminOperationsAdapter item holder. The
 * constructor finds both required views in the source view and assigns them; unbind clears them.
 */
package com.syvonex.player.ui.event.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import syvonex.socialgoal.R

class `AdminOperationsAdapter$SimpleItemViewHolder_ViewBinding` : Unbinder {
  private var target: AdminOperationsAdapter.SimpleItemViewHolder? = null

  constructor(target: AdminOperationsAdapter.SimpleItemViewHolder, source: View) {
    this.target = target

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView::class.java)
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView::class.java)
  }

  override fun unbind() {
    // A second unbind throws, because the first one nulls target.
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null

    target.image = null
    target.text = null
  }
}
