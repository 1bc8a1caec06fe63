/*
 * Combines conditions keyed by their key and reports satisfied only when every one of them is, so
 * an empty set counts as satisfied. Changes in any child go to one change listener, gated by the
 * combined result cached on the last read.
 */
package com.syvonex.walkthrough.condition

/**
 * Condition that is satisfied when all of its conditions are satisfied
 */
class CompositeCondition (private val walkthroughId: String) : Condition() {

    private val conditions = LinkedHashMap<String, Condition>()
    private var changeListener: ((Boolean, String) -> Unit)? = null
    private var lastResult: Boolean = false

    fun addCondition(condition: ValueCondition<*>) {
        conditions[condition.key] = condition
        condition.addListener(::conditionChanged)
        conditionChanged(condition.isSatisfied, condition.key)
    }

    fun setChangeListener(doIt: ((Boolean, String) -> Unit)?) {
        changeListener = doIt
    }

    override val isSatisfied: Boolean
        get() {
            val result = conditions.values.all { it.isSatisfied }
            lastResult = result
            return result
        }

    private fun conditionChanged(isSatisfied: Boolean, key: String) {
        // This compares the child's new state with the cached combined result. Example: the cache
        // is false, one child turns true and another stays false; the listener still fires, with
        // false, and that read refreshes the cache.
        if (isSatisfied != lastResult) {
            changeListener?.invoke(this.isSatisfied, key)
        }
    }

    override fun toString(): String {
        return conditions.toString()
    }
}
