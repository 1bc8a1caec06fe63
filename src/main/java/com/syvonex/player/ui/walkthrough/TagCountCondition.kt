/*
 * Integer ValueCondition named TagCountCondition that passes the current value before the expected
 * value.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class TagCountCondition(expectedValue: Int, value: Int) : ValueCondition<Int>("TagCountCondition", value, expectedValue)
