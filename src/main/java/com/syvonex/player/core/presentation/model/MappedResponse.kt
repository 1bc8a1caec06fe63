package com.syvonex.player.core.presentation.model

/**
 * One mapped page together with the links to its neighbouring pages. Java callers read both
 * fields directly.
 */
class MappedResponse<T>(
    @JvmField val mappedObject: T,
    @JvmField val links: PaginationLinks
)
