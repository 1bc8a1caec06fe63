/*
 * Boolean ValueCondition named FullscreenCondition that passes the current value ahead of the
 * expected one.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class FullscreenCondition(expectedValue: Boolean, value: Boolean)
    : ValueCondition<Boolean>("FullscreenCondition", value, expectedValue)
