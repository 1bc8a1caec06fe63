/*
 * Keeps a mutable integer interval with inclusive ends, where lower never exceeds upper.
 * setBounds, shift, setRange and intersectWith change the ends in place. They recompute length
 * along with the ends and call the listener only when an end actually changes. moved and
 * intersection instead return new instances and leave this one untouched.
 */
package com.syvonex.player.ui.tag.edit

class Range(lower: Int, upper: Int) {
    var lower: Int = lower
        private set
    var upper: Int = upper
        private set
    /**
     * Kept equal to upper minus lower; every path that changes an end recomputes it.
     */
    var length: Int = 0
        private set
    /**
     * Called with this range after an end changes; not called when the new ends equal the old
     * ones.
     */
    var listener: ((Range) -> Unit)? = null
    /**
     * Integer division, so Range(1, 4) gives 2.
     */
    val center: Int
        get() = (upper + lower) / 2
    val isPoint: Boolean
        get() = lower == upper

    private fun checkBounds(lowerBound: Int, upperBound: Int) {
        if (lowerBound > upperBound) {
            throw IllegalStateException("Lower:$lowerBound can not be bigger than upper:$upperBound")
        }
    }

    init {
        checkBounds(lower, upper)
        length = upper - lower
    }

    /**
     * Mutates in place and may notify the listener; moved gives the same bounds on a new instance
     * with no listener.
     */
    fun shift(offset: Int): Range {
        return setBounds(lower + offset, upper + offset)
    }

    fun moved(offset: Int): Range {
        return Range(lower + offset, upper + offset)
    }

    fun setBounds(lower: Int, upper: Int): Range {
        checkBounds(lower, upper)
        if (lower != this.lower || upper != this.upper) {
            this.lower = lower
            this.upper = upper
            length = upper - lower
            listener?.invoke(this)
        }
        return this
    }

    /**
     * No bounds check here: the source Range already passed one when its ends were set.
     */
    fun setRange(range: Range): Range {
        if (range.lower != lower || range.upper != upper) {
            lower = range.lower
            upper = range.upper
            length = upper - lower
            listener?.invoke(this)
        }
        return this
    }

    fun containsValue(value: Float): Boolean {
        return value >= lower && value <= upper
    }

    fun containsRange(range: Range): Boolean {
        return lower <= range.lower && upper >= range.lower && lower <= range.upper && upper >= range.upper
    }

    operator fun contains(value: Int): Boolean {
        return lower <= value && upper >= value
    }

    /**
     * With [2, 5], 7 becomes 5 and 1 becomes 2; values inside pass through unchanged.
     */
    fun clampInt(value: Int): Int {
        return when {
            value <= lower -> {
                lower
            }
            value >= upper -> {
                upper
            }
            else -> value
        }
    }

    fun clampFloat(value: Float): Float {
        return when {
            value <= lower -> {
                lower.toFloat()
            }
            value >= upper -> {
                upper.toFloat()
            }
            else -> value
        }
    }

    /**
     * Disjoint ranges collapse this one to a point at newLower: [0, 5] with [8, 10] gives [8, 8].
     */
    fun intersectWith(range: Range): Range {
        val newLower = lower.coerceAtLeast(range.lower)
        val newUpper = upper.coerceAtMost(range.upper)
        if (newLower > newUpper) {
            setBounds(newLower, newLower)
        } else {
            setBounds(newLower, newUpper)
        }
        return this
    }

    fun intersection(range: Range): Range {
        val newLower = lower.coerceAtLeast(range.lower)
        val newUpper = upper.coerceAtMost(range.upper)
        return if (newLower > newUpper) Range(newLower, newLower) else Range(newLower, newUpper)
    }

    override fun toString(): String {
        return "Range[$lower: $upper]."
    }

    /**
     * Compares only the two ends; the listener plays no part, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Range

        if (lower != other.lower) return false
        if (upper != other.upper) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lower
        result = 31 * result + upper
        return result
    }

    companion object {
        fun default(): Range {
            return Range(0, 1)
        }
    }
}
