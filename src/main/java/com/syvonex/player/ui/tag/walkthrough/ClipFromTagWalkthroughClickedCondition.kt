/*
 * Subclasses CounterCondition under the fixed name "ClipFromTagWalkthroughClickedCondition",
 * passing the value, expected value and IntPreferenceStore counter through unchanged.
 */
package com.syvonex.player.ui.tag.walkthrough

import com.syvonex.walkthrough.IntPreferenceStore
import com.syvonex.walkthrough.condition.CounterCondition

class ClipFromTagWalkthroughClickedCondition(
        value: Int,
        expectedValue: Int,
        walkthroughCounter: IntPreferenceStore)
    : CounterCondition("ClipFromTagWalkthroughClickedCondition", value, expectedValue, walkthroughCounter)
