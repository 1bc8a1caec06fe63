/*
 * Subclasses CounterCondition under the fixed name "TimelineWalkthroughShowedCondition", passing
 * the value, expected value and shared counter through unchanged.
 */
package com.syvonex.player.ui.tag.walkthrough

import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.condition.CounterCondition

class TimelineWalkthroughShowedCondition(value: Int, expectedValue: Int, walkthroughCounter: IntPreferenceStore)
    : CounterCondition("TimelineWalkthroughShowedCondition", value, expectedValue, walkthroughCounter)
