package com.syvonex.walkthrough.condition

/**
 * Simplest condition that is satisfied when its value has some particular value
 *
 * @param[T] type of the value
 *
 */
open class ValueCondition<T>(id: String, private val expectedValue: T, private var value: T) : Condition() {
    val key: String = id

    override val isSatisfied: Boolean
        get() {
            // Goes through getValue() so subclasses can supply the value from elsewhere; T's
            // equals() decides.
            return getValue() == expectedValue
        }

    open fun getValue(): T {
        return value
    }

    open fun setValue(value: T) {
        val prevCount = this.value
        this.value = value
        // Inform only if value has changed
        if (prevCount != value) {
            // Listeners get the new satisfied state and this key, in the order they were added.
            listeners.forEach { it.invoke(isSatisfied, key) }
        }
    }

    /**
     * A set, so registering an equal listener twice keeps one and addListener returns false.
     */
    private val listeners = LinkedHashSet<(Boolean, key: String) -> Unit>()

    fun addListener(listener: (Boolean, String) -> Unit) : Boolean {
        return listeners.add(listener)
    }
}
