/*
 * Counts toward an expected integer, keeping the count in an IntPreferenceStore under the
 * condition key. Reads always go to the store, while writes also update the base value and notify
 * listeners when it changes.
 */
package com.syvonex.walkthrough.condition

import com.syvonex.walkthrough.IntPreferenceStore

open class CounterCondition(id: String,
                       expectedValue: Int,
                       initialValue: Int,
                       walkthroughCounter: IntPreferenceStore) :
    ValueCondition<Int>(id, expectedValue, initialValue) {

    private val counter = walkthroughCounter

    override fun setValue(value: Int) {
        counter.putInt(key, value)
        super.setValue(value)
    }

    override fun getValue(): Int {
        return counter.getInt(key)
    }

    fun increment() {
        setValue(getValue() + 1)
    }
}
