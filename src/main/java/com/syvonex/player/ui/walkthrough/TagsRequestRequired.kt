/*
 * Integer ValueCondition named TagsRequestRequired. Its increment reads the value and stores it
 * plus one, so 2 becomes 3.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class TagsRequestRequired(expectedValue: Int, value: Int)
    : ValueCondition<Int>("TagsRequestRequired", value, expectedValue) {
    fun increment() {
        setValue(getValue() + 1)
    }
}
