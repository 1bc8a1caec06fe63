/*
 * Gives an integer ValueCondition the fixed name "ClipFromTagVisibleCondition" and passes both
 * values through.
 */
package com.syvonex.player.ui.tag.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class ClipFromTagVisibleCondition(
        value: Int,
        expectedValue: Int)
    : ValueCondition<Int>("ClipFromTagVisibleCondition", value, expectedValue)
