/*
 * Holds the values sent to create or update an event, filled either one by one or copied from an
 * EventData, with the game details grouped in the nested GameInfo. Copying from EventData turns
 * the two team objects into their ids and always builds a GameInfo. GameInfo compares all nine of
 * its fields in equals. Its companion either returns null when nothing is given or makes an
 * instance that carries only a camera type.
 */
package com.syvonex.player.core.api.model.events

import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.Payment
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.SportType
import java.util.Date

class CreateUpdateEventData {

    var name: String? = null
        private set

    var payment: Payment? = null
        private set
    var permission: Permission? = null
        private set
    var endDateTime: Date? = null
        private set
    var startDateTime: Date? = null
        private set
    /**
     * Unlike the other fields except gameInfo, system has a public setter, so callers can replace
     * it after construction.
     */
    var system: ConnectedSystemData? = null

    var clubId: String? = null
        private set

    var gameInfo: GameInfo? = null

    /**
     * Leaves every field null; setting the private-set fields afterwards is only possible from
     * inside this class.
     */
    constructor() {}

    constructor(
        name: String,
        payment: Payment,
        permission: Permission,
        endDateTime: Date,
        startDateTime: Date,
        system: ConnectedSystemData,
        gameInfo: GameInfo,
        clubId: String
    ) {
        this.name = name
        this.payment = payment
        this.permission = permission
        this.endDateTime = endDateTime
        this.startDateTime = startDateTime
        this.system = system
        this.gameInfo = gameInfo
        this.clubId = clubId
    }

    /**
     * Field names differ between the two models: endTime becomes endDateTime and startTime becomes
     * startDateTime.
     */
    constructor(data: EventData) {
        this.name = data.name
        this.payment = data.payment
        this.permission = data.permission
        endDateTime = data.endTime
        startDateTime = data.startTime
        system = data.system
        clubId = data.clubId
        val team1 = data.firstTeam
        val team2 = data.secondTeam
        // A GameInfo is built even when every value in it is null, unlike buildIfNotNull. A
        // missing team gives a null id rather than failing, so firstTeam null with secondTeam id
        // "b" yields team1Id null and team2Id "b".
        gameInfo = GameInfo(
            data.isAutoProduction,
            data.sportType,
            data.eventType,
            if (team1 == null) null else team1.id,
            if (team2 == null) null else team2.id,
            data.firstTeamScore,
            data.secondTeamScore,
            data.cameraType,
            data.isShouldUpdateScore
        )
    }

    class GameInfo(
        val autoProduction: Boolean?,
        val name: SportType?,
        val type: EventType?,
        val team1Id: String?,
        val team2Id: String?,
        val score1: Int?,
        val score2: Int?,
        val cameraAutoProduction: String?,
        val sendScore: Boolean?
    ) {

        /**
         * The javaClass check means an instance of a subclass never equals a plain GameInfo. The
         * comparison stops at the first field that differs.
         */
        override fun equals(o: Any?): Boolean {
            if (o == null || javaClass != o.javaClass) return false
            val gameInfo = o as GameInfo

            return if (name != gameInfo.name) false else if (type != gameInfo.type) false else if (cameraAutoProduction != gameInfo.cameraAutoProduction) false else if (team1Id != gameInfo.team1Id) false else if (team2Id != gameInfo.team2Id) false else if (autoProduction != gameInfo.autoProduction) false else if (score1 != gameInfo.score1) false else if (score2 != gameInfo.score2) false else if (sendScore != gameInfo.sendScore) false else true
        }

        companion object {

            /**
             * Returns null only when all nine inputs are null. Otherwise every value passes
             * through unchanged, so cameraType "x" with updateScore true gives a GameInfo holding
             * just those two values.
             */
            fun buildIfNotNull(
                isAutoProduction: Boolean?,
                sportType: SportType?,
                eventType: EventType?,
                team1Id: String?,
                team2Id: String?,
                score1: Int?,
                score2: Int?,
                cameraType: String?,
                updateScore: Boolean?
            ): GameInfo? {
                var gameInfo: GameInfo? = null
                if (isAutoProduction == null &&
                    sportType == null &&
                    eventType == null &&
                    team1Id == null &&
                    team2Id == null &&
                    score1 == null &&
                    score2 == null &&
                    cameraType == null &&
                    updateScore == null
                ) {
                    // all values are missing, nothing to build
                } else {
                    // Once any input is present, updateScore is the one value that must be given;
                    // for example cameraType "x" with updateScore null throws here.
                    if (updateScore == null) throw NullPointerException()
                    gameInfo = GameInfo(
                        isAutoProduction, sportType, eventType, team1Id, team2Id, score1, score2,
                        cameraType, updateScore
                    )
                }

                return gameInfo
            }

            /**
             * Sets sendScore to false and leaves the seven other fields null.
             */
            fun withCameraTypeOnly(cameraType: String): GameInfo {
                return GameInfo(null, null, null, null, null, null, null, cameraType, false)
            }
        }

    }
}
