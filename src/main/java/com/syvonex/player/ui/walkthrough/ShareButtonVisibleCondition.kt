/*
 * Integer ValueCondition named ShareButtonVisibleCondition; its constructor passes value ahead of
 * expectedValue.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class ShareButtonVisibleCondition(expectedValue: Int, value: Int)
    : ValueCondition<Int>("ShareButtonVisibleCondition", value, expectedValue)
