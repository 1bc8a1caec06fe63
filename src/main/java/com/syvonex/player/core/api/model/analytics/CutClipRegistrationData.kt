/*
 * Immutable holder of a cut clip's name, target id and creation time.
 */
package com.syvonex.player.core.api.model.analytics

import java.util.Date

class CutClipRegistrationData(val name: String, val targetId: String, val createdAt : Date)
