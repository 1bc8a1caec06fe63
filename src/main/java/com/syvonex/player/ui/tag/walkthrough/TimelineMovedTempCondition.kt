/*
 * Gives a Boolean ValueCondition the fixed name "TimelineMovedTempCondition" and passes both
 * values through.
 */
package com.syvonex.player.ui.tag.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class TimelineMovedTempCondition(value: Boolean, expectedValue: Boolean)
    :ValueCondition<Boolean>("TimelineMovedTempCondition", value, expectedValue)
