/*
 * Receives the generated share entity together with the clip it was made for, or only that clip
 * when generation fails.
 */
package com.syvonex.player.core.presentation.share

import com.syvonex.player.core.api.model.share.ShareClipEntity
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.model.PersonalClip

interface ShareClipLinkView : BaseView {
    fun showSharedClip(sharedClipEntity: ShareClipEntity, clip: PersonalClip)
    fun showError(clip: PersonalClip)
}
