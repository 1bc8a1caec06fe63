/*
 * Maps clip-cutting status strings to enum constants, and toString returns the raw string, so a
 * constant turns back into the same text.
 */
package com.syvonex.player.core.presentation.model

import android.util.Log

enum class CutClipStatus constructor(val value: String) {
    FAILED("failed"),
    CREATING("creating"),
    CREATED("created"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        private const val TAG = "CutClipStatus"

        /**
         * Matches case-insensitively, so "Created" gives CREATED. A null or unknown string is
         * logged as an error and yields UNDEFINED instead of throwing.
         */
        fun fromString(status: String?): CutClipStatus {

            status?.let {
                for (s in CutClipStatus.values()) {
                    if (status.equals(s.value, ignoreCase = true)) {
                        return s
                    }
                }
            }

            Log.e(TAG, " Undefined CutClipStatus; status = $status")
            return UNDEFINED
        }
    }
}
