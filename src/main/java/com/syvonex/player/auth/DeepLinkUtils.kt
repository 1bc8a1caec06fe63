/*
 * Stateless helpers around deep-link and share data. They parse a JSON array of club ids, pick the
 * invite text for an event, remove clubs already added, and choose the Branch key resource for the
 * current API environment. parseClubIds and filterNewClubIds can be chained: the parsed ids go in
 * as deepLinkClubId. parseClubIds and getBranchKeyResId log bad input instead of throwing, and
 * fall back to an empty list or the test key.
 */
package com.syvonex.player.auth

import android.content.Context
import android.util.Log
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.environment.EnvironmentType
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.util.ValidationUtils
import org.json.JSONArray
import org.json.JSONException
import syvonex.socialgoal.R
import java.util.LinkedList

object DeepLinkUtils {

    /**
     * Returns a new list on every call. Null, blank or malformed input yields an empty list, since
     * the JSONArray constructor fails before any element is added. Each element goes through
     * optString, so ["12","34"] gives [12, 34] and non-string values become their string form.
     */
    fun parseClubIds(clubsJson: String?): List<String> {
        val result = LinkedList<String>()
        if (ValidationUtils.isNotBlank(clubsJson)) {
            try {
                val jsonArray = JSONArray(clubsJson)

                val length = jsonArray.length()
                for (i in 0 until length) {
                    result.add(jsonArray.optString(i))
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
                Log.e("DeepLinksUtils", "Cant parse clubs list; list=$clubsJson")
            }

        } else {
            Log.e("DeepLinksUtils", "Can't show clubs list.")
        }
        return result
    }

    /**
     * Picks a template by which team names are non-blank. Both set gives the game invite with
     * event name and both teams. Only one set gives the training invite with that team. Neither
     * gives the generic invite with only event.name. For example, firstTeam named "A" and
     * secondTeam null produces the training text with "A".
     */
    fun buildInviteText(context: Context, event: Event): String {
        var result: String
        val firstTeamName = event.firstTeam?.name
        val secondTeamName = event.secondTeam?.name

        if (ValidationUtils.isNotBlank(firstTeamName) && ValidationUtils.isNotBlank(secondTeamName)) {
            result = context.getString(R.string.share_link_invite_for_game, event.name, firstTeamName, secondTeamName)
        } else if (ValidationUtils.isNotBlank(firstTeamName)) {
            result = context.getString(R.string.share_link_invite_for_training, event.name, firstTeamName)
        } else if (ValidationUtils.isNotBlank(secondTeamName)) {
            result = context.getString(R.string.share_link_invite_for_training, event.name, secondTeamName)
        } else {
            result = context.getString(R.string.share_link_invite_for_other, event.name)
        }

        return result
    }

    /**
     * Keeps the order and duplicates of deepLinkClubId and drops each id found in
     * addedClubsIdList; for example [1, 2, 2, 3] against [2] gives [1, 3]. contains is linear on a
     * List, so the cost grows with the product of both sizes.
     */
    fun filterNewClubIds(deepLinkClubId: List<String>, addedClubsIdList: List<String>): List<String> {
        val result = LinkedList<String>()

        for (clubId in deepLinkClubId) {
            if (!addedClubsIdList.contains(clubId)) {
                result.add(clubId)
            }
        }

        return result
    }

    fun getBranchKeyResId(apiHelper: ApiHelper): Int {

        // The test key is the default and only PRODUCTION switches to the live key; any unlisted
        // environment logs an error and also returns the test key.
        var result = R.string.branch_key_test

        when (apiHelper.getEnvironment()) {
            EnvironmentType.PRODUCTION -> result = R.string.branch_key_live
            // STAGING and DEVELOPMENT keep the test key without logging.
            EnvironmentType.STAGING -> {
            }
            EnvironmentType.DEVELOPMENT -> {
            }
            else -> Log.e("DeepLinksUtils", "Unsupported server type. EnvironmentType = " + apiHelper.getEnvironment())
        }

        return result
    }
}
