package com.syvonex.player.core.presentation.model

/**
 * Urls of the next and previous pages; null where there is no such page.
 */
class PaginationLinks(
    @JvmField val next: String?,
    @JvmField val prev: String?
)
