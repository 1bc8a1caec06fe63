/*
 * Callbacks that TagsPresenter uses to show the full tag list, single added or updated tags, and
 * each page's tag count.
 */
package com.syvonex.player.core.presentation.tags

import com.syvonex.player.core.presentation.BaseView

interface TagsView : BaseView {

    fun showTags(tags: List<com.syvonex.player.core.presentation.model.Tag>, append: Boolean)

    fun showAddedTag(tag: com.syvonex.player.core.presentation.model.Tag)

    fun showUpdatedTag(tag: com.syvonex.player.core.presentation.model.Tag)

    fun setTagCount(tagCount: Int)

}
