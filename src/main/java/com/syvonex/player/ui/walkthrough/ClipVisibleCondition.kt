/*
 * Integer ValueCondition named ClipVisibleCondition that passes the current value before the
 * expected one.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class ClipVisibleCondition(expectedValue: Int, value: Int) : ValueCondition<Int>("ClipVisibleCondition", value, expectedValue)
