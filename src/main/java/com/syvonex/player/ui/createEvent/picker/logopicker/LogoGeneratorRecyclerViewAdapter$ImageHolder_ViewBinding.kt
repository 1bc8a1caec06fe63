/*
 * Binds an ImageHolder's teamLogo field to the team_logo_image view, throwing if that view is
 * missing or of another type, and clears the field on unbind.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.view.View
import butterknife.Unbinder
import butterknife.internal.Utils
import syvonex.socialgoal.R

class `LogoGeneratorRecyclerViewAdapter$ImageHolder_ViewBinding`(target: LogoGeneratorRecyclerViewAdapter.ImageHolder, source: View) : Unbinder {
  private var target: LogoGeneratorRecyclerViewAdapter.ImageHolder? = null

  init {
    this.target = target

    target.teamLogo = Utils.findRequiredViewAsType(source, R.id.team_logo_image, "field 'teamLogo'", ImageMergerView::class.java)
  }

  override fun unbind() {
    // A second unbind throws, because the first one nulls target.
    val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

    this.target = null

    target.teamLogo = null
  }
}
