/*
 * Orders versions by major, then minor, then patch. equals and hashCode use the same three fields,
 * so equal versions compare as 0.
 */
package com.syvonex.player.core.api

class Version(val major: Int, val minor: Int, private val patch: Int) : Comparable<Version> {
    /**
     * Returns the difference of the first differing component, not just its sign: 1.4.0 against
     * 1.2.9 gives 2.
     */
    private fun compareWith(other: Version): Int {
        return if (major == other.major) {
            if (minor == other.minor) {
                if (patch == other.patch) 0 else patch - other.patch
            } else {
                minor - other.minor
            }
        } else {
            major - other.major
        }
    }

    override fun compareTo(other: Version): Int {
        return compareWith(other)
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }
}
