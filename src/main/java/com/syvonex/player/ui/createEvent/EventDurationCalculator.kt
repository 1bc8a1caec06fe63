/*
 * Turns a sport and an event kind into a default event length in milliseconds.
 * estimateDurationMillis first replaces a null sport or event type with OTHER, logging an error.
 * pickEstimator then chooses a per-sport nested class by SportType and asks it for the length of
 * the event type. Each nested class is created fresh for the call, holds no state, and returns
 * fixed minute counts converted with TimeUnit. UNDEFINED and any sport without its own branch use
 * the OTHER table, which gives 15 minutes for every event type.
 */
package com.syvonex.player.ui.createEvent

import android.util.Log

import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType

import java.util.concurrent.TimeUnit

object EventDurationCalculator {

    /**
     * Tag for every error logged in this object. It is the simple name of the nested
     * BaseDurationEstimator class, so entries show up under "BaseDurationEstimator" rather than
     * under the object's own name.
     */
    private val tag = BaseDurationEstimator::class.java.simpleName

    /**
     * GAME gives 105 minutes (6,300,000 ms) and TRAINING gives 60 (3,600,000 ms). OTHER and any
     * other value give 15 (900,000 ms).
     */
    private class SoccerDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(105)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    // An unexpected event type is only logged and gets the same 15 minutes as
                    // OTHER, so the caller still receives a usable length and no exception is
                    // thrown.
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 90 minutes (5,400,000 ms) and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class HandballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 120 minutes (7,200,000 ms). TRAINING gives 90, the only training length above 60
     * among these tables. OTHER and the fallback give 15.
     */
    private class BasketballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 90 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class VolleyballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * pickEstimator uses this one table for HOCKEY, ROLLER_HOCKEY and FIELD_HOCKEY. GAME gives 90
     * minutes, TRAINING 60, and the rest 15.
     */
    private class HockeyDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 120 minutes (7,200,000 ms) and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class RugbyDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 120 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class AmericanFootballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * The event type is ignored here, so every kind gets 15 minutes (900,000 ms). pickEstimator
     * also uses this class for UNDEFINED and for any sport without a branch.
     */
    private class OtherDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return TimeUnit.MINUTES.toMillis(15)
        }
    }

    /**
     * GAME gives 120 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class FutsalDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 90 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class WrestlingDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 120 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class GymnasticDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(120)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 90 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class LacrosseDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * GAME gives 90 minutes and TRAINING gives 60. OTHER and the fallback give 15.
     */
    private class BeachVolleyballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(90)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(60)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(15)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(15)
                }
            }
        }
    }

    /**
     * Every branch, the fallback included, gives 180 minutes (10,800,000 ms). This is the only
     * table whose unexpected-type default is not 15 minutes.
     */
    private class BaseballDurationEstimator: BaseDurationEstimator() {

        fun durationMillis(eventType: EventType): Long {
            return when (eventType) {
                EventType.GAME ->
                    TimeUnit.MINUTES.toMillis(180)
                EventType.TRAINING ->
                    TimeUnit.MINUTES.toMillis(180)
                EventType.OTHER ->
                    TimeUnit.MINUTES.toMillis(180)
                else -> {
                    Log.e(tag, " Undefined EventType = $eventType")
                    // default
                    TimeUnit.MINUTES.toMillis(180)
                }
            }
        }
    }

    /**
     * This base class has no members. Each subclass declares its own durationMillis rather than
     * overriding a shared one, so the choice of table comes only from the when in pickEstimator.
     * The class name also supplies the log tag.
     */
    abstract class BaseDurationEstimator

    /**
     * Example: (SOCCER, GAME) returns 6,300,000 ms. (null, GAME) becomes (OTHER, GAME) and returns
     * 900,000 ms. (BASEBALL, null) becomes (BASEBALL, OTHER) and returns 10,800,000 ms.
     */
    fun estimateDurationMillis(sportType: SportType?, eventType: EventType?): Long {

        // The right side of the elvis operator, including the also that logs, runs only when
        // sportType is null. A non-null sport is therefore passed through without a log entry.
        val curSportType = sportType ?: SportType.OTHER.also { Log.e(tag, " Setting sportType by default -> OTHER") }
        val curEventType = eventType ?: EventType.OTHER.also { Log.e(tag, " Setting eventType by default -> OTHER") }

        return pickEstimator(curSportType, curEventType)
    }

    /**
     * The name says it picks an estimator, but it returns the duration itself: it builds the
     * chosen estimator, calls it once, and the instance is then discarded.
     */
    private fun pickEstimator(sportType: SportType, eventType: EventType): Long {
        return when (sportType) {
            SportType.SOCCER -> {
                SoccerDurationEstimator().durationMillis(eventType)
            }
            SportType.HOCKEY,
            SportType.ROLLER_HOCKEY,
            SportType.FIELD_HOCKEY -> {
                HockeyDurationEstimator().durationMillis(eventType)
            }
            SportType.HANDBALL -> {
                HandballDurationEstimator().durationMillis(eventType)
            }
            SportType.BASKETBALL -> {
                BasketballDurationEstimator().durationMillis(eventType)
            }
            SportType.VOLLEYBALL -> {
                VolleyballDurationEstimator().durationMillis(eventType)
            }
            SportType.RUGBY -> {
                RugbyDurationEstimator().durationMillis(eventType)
            }
            SportType.AMERICAN_FOOTBALL -> {
                AmericanFootballDurationEstimator().durationMillis(eventType)
            }
            SportType.OTHER -> {
                OtherDurationEstimator().durationMillis(eventType)
            }
            SportType.FUTSAL -> {
                FutsalDurationEstimator().durationMillis(eventType)
            }
            SportType.WRESTLING -> {
                WrestlingDurationEstimator().durationMillis(eventType)
            }
            SportType.GYMNASTIC -> {
                GymnasticDurationEstimator().durationMillis(eventType)
            }
            SportType.LACROSSE -> {
                LacrosseDurationEstimator().durationMillis(eventType)
            }
            SportType.BEACH_VOLLEYBALL -> {
                BeachVolleyballDurationEstimator().durationMillis(eventType)
            }
            SportType.BASEBALL -> {
                BaseballDurationEstimator().durationMillis(eventType)
            }
            // UNDEFINED writes two error entries and then takes the 15-minute OTHER table.
            SportType.UNDEFINED -> {
                Log.e(tag, "Redesign app_v2; Feature not implemented Provide time for new types; SportType = 16843169")
                Log.e(tag, " Undefined sportType = $sportType")
                OtherDurationEstimator().durationMillis(eventType)
            }
            else -> {
                Log.e(tag, " Undefined sportType = $sportType")
                OtherDurationEstimator().durationMillis(eventType)
            }
        }
    }
}
