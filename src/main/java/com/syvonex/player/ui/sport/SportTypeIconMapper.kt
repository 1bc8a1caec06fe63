/*
 * Maps each SportType to the drawable resource id of its icon. Sixteen types are listed by name;
 * any other value is logged as an error and gets the same icon as OTHER, so callers always get an
 * icon id back.
 */
package com.syvonex.player.ui.sport

import android.util.Log
import com.syvonex.player.core.presentation.model.SportType
import syvonex.socialgoal.R

object SportTypeIconMapper {
    fun getSportIconRes(sportType: SportType): Int {
        val img: Int
        when (sportType) {
            SportType.SOCCER -> img = R.drawable.icv_event_sport_type_football
            SportType.BASKETBALL -> img = R.drawable.icv_event_sport_type_basketball
            SportType.HANDBALL -> img = R.drawable.icv_event_sport_type_handball
            SportType.RUGBY -> img = R.drawable.icv_event_sport_type_rugby
            SportType.VOLLEYBALL -> img = R.drawable.icv_event_sport_type_volleyball
            SportType.AMERICAN_FOOTBALL -> img = R.drawable.icv_event_sport_type_american_football
            SportType.HOCKEY -> img = R.drawable.icv_event_sport_type_hockey
            SportType.FIELD_HOCKEY -> img = R.drawable.icv_event_sport_type_field_hockey
            SportType.FUTSAL -> img = R.drawable.icv_event_sport_type_futsal
            SportType.ROLLER_HOCKEY -> img = R.drawable.icv_event_sport_type_roller_hockey
            SportType.WRESTLING -> img = R.drawable.icv_event_sport_type_wrestling
            SportType.GYMNASTIC -> img = R.drawable.icv_event_sport_type_gymnastic
            SportType.LACROSSE -> img = R.drawable.icv_event_sport_type_lacrosse
            SportType.BASEBALL -> img = R.drawable.icv_event_sport_type_baseball
            SportType.BEACH_VOLLEYBALL -> img = R.drawable.icv_event_sport_type_beach_volleyball
            SportType.OTHER -> img = R.drawable.icv_event_sport_type_other
            else -> {
                Log.e(TAG, "Not supported sport type in clubs adapter. sportType = $sportType")
                img = R.drawable.icv_event_sport_type_other
            }
        }
        return img
    }

    /**
     * Used only for the error log in the fallback branch.
     */
    private const val TAG = "SportTypeHelper"
}
