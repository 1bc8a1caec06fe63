/*
 * Request body that pairs a target with its targetId for sharing.
 */
package com.syvonex.player.core.api.model.share

class ShareData(
        internal val target: String,
        internal val targetId: String
)
