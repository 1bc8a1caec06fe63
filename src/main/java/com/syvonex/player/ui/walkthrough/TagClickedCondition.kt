/*
 * Counter condition named TagClickedCondition that keeps its count in the supplied
 * IntPreferenceStore and passes value before expectedValue.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.condition.CounterCondition

class TagClickedCondition(expectedValue: Int, value: Int, walkthroughCounter: IntPreferenceStore)
    : CounterCondition("TagClickedCondition", value, expectedValue, walkthroughCounter)
