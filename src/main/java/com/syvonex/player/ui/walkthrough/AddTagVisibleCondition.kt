/*
 * Integer condition that hands ValueCondition the name AddTagVisibleCondition, passing value
 * before expectedValue.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class AddTagVisibleCondition(expectedValue: Int, value: Int) : ValueCondition<Int>("AddTagVisibleCondition", value, expectedValue) {

}
