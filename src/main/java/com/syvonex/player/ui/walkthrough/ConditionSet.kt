/*
 * Holds conditions in a map by their key, so adding a key that already exists replaces the old
 * condition, and an unknown id returns null.
 */
package com.syvonex.player.ui.walkthrough

import com.syvonex.walkthrough.condition.ValueCondition

class ConditionSet {
    val conditions = mutableMapOf<String, ValueCondition<out Any>>()

    fun getCondition(id: String): ValueCondition<out Any>? = conditions[id]

    fun addCondition(condition: ValueCondition<out Any>) {
        conditions[condition.key] = condition
    }
}
