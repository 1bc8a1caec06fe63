package com.syvonex.walkthrough.condition

/**
 * Defines a state that is either satisfied or not
 */
abstract class Condition {
    abstract val isSatisfied: Boolean
    override fun toString(): String {
        // Reading isSatisfied here can refresh a CompositeCondition's cached result.
        return "isSatisfied: $isSatisfied"
    }

}
