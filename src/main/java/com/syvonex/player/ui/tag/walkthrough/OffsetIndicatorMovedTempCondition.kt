/*
 * Gives a Boolean ValueCondition the fixed name "OffsetIndicatorMovedTempCondition" and passes
 * both values through.
 */
package com.syvonex.player.ui.tag.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class OffsetIndicatorMovedTempCondition(value: Boolean, expectedValue: Boolean)
    :ValueCondition<Boolean>("OffsetIndicatorMovedTempCondition", value, expectedValue)
