/*
 * Builds the comma-separated sort field list for event requests, where a leading minus marks a
 * field as descending. forLabel picks the direction from the EventLabel.
 */
package com.syvonex.player.core.api.environment

import com.syvonex.player.core.presentation.model.EventLabel

object SortOrders {
    /**
     * Sort order string generator for event requests
     */
    class SortQueryBuilder {
        /**
         * The text only grows. Calling forLabel twice on one instance gives
         * "startDateTime,startDateTime", so use a fresh builder for each request.
         */
        private val query: StringBuilder = StringBuilder()

        private fun appendField(name: String): SortQueryBuilder {
            if (query.isNotEmpty()) {
                query.append(",")
            }
            query.append(name)
            return this
        }

        private fun appendDescending(name: String): SortQueryBuilder {
            if (query.isNotEmpty()) {
                query.append(",")
            }
            query.append("-$name")
            return this
        }

        /**
         * UPCOMING and DISCOVER_LIVE_GAMES sort by ascending "startDateTime". Every other label
         * gets "-startDateTime".
         */
        fun forLabel(label: EventLabel): String {
            return when (label) {
                EventLabel.UPCOMING -> appendField("startDateTime").build()
                EventLabel.DISCOVER_LIVE_GAMES -> appendField("startDateTime").build()
                EventLabel.MY_TEAM -> appendDescending("startDateTime").build()
                EventLabel.MORE_VIDEOS -> appendDescending("startDateTime").build()
                else -> {
                    return appendDescending("startDateTime").build()
                }
            }
        }

        fun build(): String {
            return query.toString()
        }
    }
}
