/*
 * Maps each tag-type key to a fixed row of string, drawable and category resources, held in one
 * read-only table built when the object is first used. fromKey and typesOf go from keys to
 * ActionType objects, passing the row's resource ids to ActionType.create with a Context;
 * getColorRes, getTintColor and getIcon go the other way, taking an existing type and reading the
 * row for its key. The table never changes after it is built, so lookups need no call order.
 * Colours come from a row's category, never from the row directly.
 */
package com.syvonex.player.presentation.action

import android.content.Context
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.SportType
import syvonex.socialgoal.R

/**
 * Resources of a tag type (ActionType), looked up by the type's key: its title, icon, the colour of
 * its marker line on the seek bar and the tint of its icon in the tag menu. Keys are the
 * ActionType.PossibleActionTypeValues constants; a type whose key is not listed has no resources.
 */
object ActionTypeResolver {

    /**
     * Groups tag types so that every type in one group shares one colour resource. The value is a
     * resource id, not a resolved colour, so callers still resolve it against resources. Adding a
     * category needs only a new constant here and rows that use it; getColorRes always reaches the
     * colour through the category, never per key.
     */
    private enum class Category(val color: Int) {
        SCORE(R.color.tag_score),
        FOUL(R.color.tag_foul),
        SUBSTITUTION(R.color.tag_substitution),
        /**
         * Used only by the four baseball inning rows and the general start and end rows.
         */
        PERIOD(R.color.tag_period),
        /**
         * Also the fallback in getColorRes for any key missing from the table, so an unlisted type
         * is drawn in the play colour.
         */
        PLAY(R.color.tag_play)
    }

    /**
     * One table row: string resource of the title, drawable resource of the icon, the category
     * that decides the colours, and the string resource for the seek bar. seekBarText defaults to
     * ActionType.NOT_DEFINED_VALUE, and only the four baseball inning rows override it, so every
     * other type is built with that placeholder. Many rows share the same title and icon ids, for
     * example every substitution row uses tag_substitution and icv_tag_substitution; rows are told
     * apart by key, not by resource id.
     */
    private class Entry(val title: Int, val icon: Int, val category: Category,
                        val seekBarText: Int = ActionType.NOT_DEFINED_VALUE)

    /**
     * Built with mapOf, which keeps insertion order, so typesOf lists types in the order of these
     * rows. Keys are compared by string value: if two constants held the same string, the later
     * row would replace the earlier one's Entry while keeping the earlier position, and only one
     * type would be listed. The same action appears once per sport under its own key, e.g.
     * SOCCER_GOAL, FUTSAL_GOAL and HOCKEY_GOAL are separate rows with identical resources, so a
     * new sport needs its own rows. Category can differ by sport for one title: VOLLEYBALL_DOUBLE
     * is FOUL while BASEBALL_DOUBLE is PLAY.
     */
    private val entries: Map<String, Entry> = mapOf(
            ActionType.PossibleActionTypeValues.FOOTBALL_KICK_RETURN to Entry(R.string.tag_kick_return, R.drawable.icv_tag_kick_return, Category.PLAY),
            ActionType.PossibleActionTypeValues.FOOTBALL_KICKOFF to Entry(R.string.tag_kickoff, R.drawable.icv_tag_kickoff, Category.PLAY),
            ActionType.PossibleActionTypeValues.FOOTBALL_TOUCH_DOWN to Entry(R.string.tag_touch_down, R.drawable.icv_tag_touch_down, Category.SCORE),
            ActionType.PossibleActionTypeValues.FOOTBALL_PUNT_RETURN to Entry(R.string.tag_punt_return, R.drawable.icv_tag_punt_return, Category.PLAY),
            ActionType.PossibleActionTypeValues.FOOTBALL_FIELD_GOAL to Entry(R.string.tag_field_goal, R.drawable.icv_tag_field_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.FOOTBALL_BIG_HIT to Entry(R.string.tag_big_hit, R.drawable.icv_tag_big_hit, Category.PLAY),
            ActionType.PossibleActionTypeValues.FOOTBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.FOOTBALL_BIG_CATCH to Entry(R.string.tag_big_catch, R.drawable.icv_tag_big_catch, Category.PLAY),
            ActionType.PossibleActionTypeValues.FOOTBALL_BIG_RUN to Entry(R.string.tag_big_run, R.drawable.icv_tag_big_run, Category.PLAY),
            ActionType.PossibleActionTypeValues.RUGBY_KNOCK_ON to Entry(R.string.tag_knock_on, R.drawable.icv_tag_knock_on, Category.FOUL),
            ActionType.PossibleActionTypeValues.RUGBY_BREAK_DOWN to Entry(R.string.tag_break_down, R.drawable.icv_tag_break_down, Category.PLAY),
            ActionType.PossibleActionTypeValues.RUGBY_CONVERSION to Entry(R.string.tag_conversion, R.drawable.icv_tag_conversion, Category.SCORE),
            ActionType.PossibleActionTypeValues.RUGBY_PENALTY_TRY to Entry(R.string.tag_penalty_try, R.drawable.icv_tag_penalty_try, Category.SCORE),
            ActionType.PossibleActionTypeValues.RUGBY_DROP_GOAL to Entry(R.string.tag_drop_goal, R.drawable.icv_tag_drop_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.RUGBY_MAUL to Entry(R.string.tag_maul, R.drawable.icv_tag_maul, Category.PLAY),
            ActionType.PossibleActionTypeValues.RUGBY_GARRY_OWEN to Entry(R.string.tag_garry_owen, R.drawable.icv_tag_garry_owen, Category.PLAY),
            ActionType.PossibleActionTypeValues.RUGBY_GRUBBER to Entry(R.string.tag_grubber, R.drawable.icv_tag_grubber, Category.PLAY),
            ActionType.PossibleActionTypeValues.RUGBY_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.BASKETBALL_ASSIST to Entry(R.string.tag_assist, R.drawable.icv_tag_assist, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASKETBALL_DUNK to Entry(R.string.tag_dunk, R.drawable.icv_tag_dunk, Category.SCORE),
            ActionType.PossibleActionTypeValues.BASKETBALL_THREE_POINT to Entry(R.string.tag_three_point, R.drawable.icv_tag_three_point, Category.SCORE),
            ActionType.PossibleActionTypeValues.BASKETBALL_BLOCK to Entry(R.string.tag_block, R.drawable.icv_tag_block, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASKETBALL_ALLEY_OOP to Entry(R.string.tag_alley_oop, R.drawable.icv_tag_alley_oop, Category.SCORE),
            ActionType.PossibleActionTypeValues.BASKETBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.BASKETBALL_MONEY_TIME to Entry(R.string.tag_money_time, R.drawable.icv_tag_money_time, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASKETBALL_MOMENTYM to Entry(R.string.tag_momentum, R.drawable.icv_tag_momentum, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASKETBALL_BIG_PLAY to Entry(R.string.tag_big_play, R.drawable.icv_tag_big_play, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_FOUL to Entry(R.string.tag_foul, R.drawable.icv_tag_foul, Category.FOUL),
            ActionType.PossibleActionTypeValues.SOCCER_PENALTY to Entry(R.string.tag_penalty, R.drawable.icv_tag_penalty, Category.FOUL),
            ActionType.PossibleActionTypeValues.SOCCER_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.SOCCER_HEADER to Entry(R.string.tag_header, R.drawable.icv_tag_header, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_SAVE to Entry(R.string.tag_save, R.drawable.icv_tag_save, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_SHOT_ON_TARGET to Entry(R.string.tag_shot_on_target, R.drawable.icv_tag_shot_on_target, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_FREE_KICK to Entry(R.string.tag_free_kick, R.drawable.icv_tag_free_kick, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_CORNER_KICK to Entry(R.string.tag_corner_kick, R.drawable.icv_tag_corner_kick, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_SHOT to Entry(R.string.tag_shot, R.drawable.icv_tag_shot, Category.PLAY),
            ActionType.PossibleActionTypeValues.SOCCER_YELLOWCARD to Entry(R.string.tag_yellow_card, R.drawable.icv_tag_yellow_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.SOCCER_REDCARD to Entry(R.string.tag_red_card, R.drawable.icv_tag_red_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.SOCCER_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.FUTSAL_PENALTY to Entry(R.string.tag_penalty, R.drawable.icv_tag_penalty, Category.FOUL),
            ActionType.PossibleActionTypeValues.FUTSAL_HEADER to Entry(R.string.tag_header, R.drawable.icv_tag_header, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_SAVE to Entry(R.string.tag_save, R.drawable.icv_tag_save, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_SHOT_ON_TARGET to Entry(R.string.tag_shot_on_target, R.drawable.icv_tag_shot_on_target, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_FREE_KICK to Entry(R.string.tag_free_kick, R.drawable.icv_tag_free_kick, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_CORNER_KICK to Entry(R.string.tag_corner_kick, R.drawable.icv_tag_corner_kick, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_SHOT to Entry(R.string.tag_shot, R.drawable.icv_tag_shot, Category.PLAY),
            ActionType.PossibleActionTypeValues.FUTSAL_YELLOWCARD to Entry(R.string.tag_yellow_card, R.drawable.icv_tag_yellow_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.FUTSAL_REDCARD to Entry(R.string.tag_red_card, R.drawable.icv_tag_red_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.FUTSAL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.FUTSAL_FOUL to Entry(R.string.tag_foul, R.drawable.icv_tag_foul, Category.FOUL),
            ActionType.PossibleActionTypeValues.FUTSAL_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.HOCKEY_POWER_PLAY to Entry(R.string.tag_power_play, R.drawable.icv_tag_power_play, Category.PLAY),
            ActionType.PossibleActionTypeValues.HOCKEY_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.HOCKEY_BIG_HIT to Entry(R.string.tag_big_hit, R.drawable.icv_tag_big_hit, Category.PLAY),
            ActionType.PossibleActionTypeValues.HOCKEY_SHOT to Entry(R.string.tag_shot, R.drawable.icv_tag_shot, Category.PLAY),
            ActionType.PossibleActionTypeValues.HOCKEY_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.HOCKEY_FIGHT to Entry(R.string.tag_fight, R.drawable.icv_tag_fight, Category.FOUL),
            ActionType.PossibleActionTypeValues.HOCKEY_4V4 to Entry(R.string.tag_four_on_four, R.drawable.icv_tag_four_on_four, Category.PLAY),
            ActionType.PossibleActionTypeValues.HOCKEY_SAVE to Entry(R.string.tag_save, R.drawable.icv_tag_save, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_BALL_LOSS to Entry(R.string.tag_ball_loss, R.drawable.icv_tag_ball_loss, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_TURN_OVER to Entry(R.string.tag_turn_over, R.drawable.icv_tag_turn_over, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_BALL_POSSESION to Entry(R.string.tag_ball_possession, R.drawable.icv_tag_ball_possession, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_CIRCLE_PENETRATION to Entry(R.string.tag_circle_penetration, R.drawable.icv_tag_circle_penetration, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_PENALTY_CORNER to Entry(R.string.tag_penalty_corner, R.drawable.icv_tag_penalty_corner, Category.FOUL),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_PRESS_FP_HC to Entry(R.string.tag_press_fp_hc, R.drawable.icv_tag_press_fp_hc, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_TIME_PENALTY to Entry(R.string.tag_time_penalty, R.drawable.icv_tag_time_penalty, Category.FOUL),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_INTERCEPTION to Entry(R.string.tag_interception, R.drawable.icv_tag_interception, Category.PLAY),
            ActionType.PossibleActionTypeValues.FIELD_HOCKEY_OTHER to Entry(R.string.tag_other, R.drawable.icv_tag_other, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_BALL_LOSS to Entry(R.string.tag_ball_loss, R.drawable.icv_tag_ball_loss, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_INTERCEPTION to Entry(R.string.tag_interception, R.drawable.icv_tag_interception, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_BALL_POSSESION to Entry(R.string.tag_ball_possession, R.drawable.icv_tag_ball_possession, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_CIRCLE_PENETRATION to Entry(R.string.tag_circle_penetration, R.drawable.icv_tag_circle_penetration, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_PENALTY_CORNER to Entry(R.string.tag_penalty_corner, R.drawable.icv_tag_penalty_corner, Category.FOUL),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_PRESS_FP_HC to Entry(R.string.tag_press_fp_hc, R.drawable.icv_tag_press_fp_hc, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_TIME_PENALTY to Entry(R.string.tag_time_penalty, R.drawable.icv_tag_time_penalty, Category.FOUL),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_TURN_OVER to Entry(R.string.tag_turn_over, R.drawable.icv_tag_turn_over, Category.PLAY),
            ActionType.PossibleActionTypeValues.ROLLER_HOCKEY_OTHER to Entry(R.string.tag_other, R.drawable.icv_tag_other, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_MAN_UP to Entry(R.string.tag_man_up, R.drawable.icv_tag_man_up, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.LACROSSE_SAVE to Entry(R.string.tag_save, R.drawable.icv_tag_save, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_GROUND_BALL to Entry(R.string.tag_ground_ball, R.drawable.icv_tag_ground_ball, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_SHOT to Entry(R.string.tag_shot, R.drawable.icv_tag_shot, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_PENALTY to Entry(R.string.tag_penalty, R.drawable.icv_tag_penalty, Category.FOUL),
            ActionType.PossibleActionTypeValues.LACROSSE_CLEAR to Entry(R.string.tag_clear, R.drawable.icv_tag_clear, Category.PLAY),
            ActionType.PossibleActionTypeValues.LACROSSE_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.LACROSSE_FACE_OFF to Entry(R.string.tag_face_off, R.drawable.icv_tag_face_off, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_TOP_1ST to Entry(R.string.tag_top_1st, R.drawable.icv_tag_inning, Category.PERIOD, R.string.tag_seek_bar_top_1st),
            ActionType.PossibleActionTypeValues.BASEBALL_BOTTOM_1ST to Entry(R.string.tag_bottom_1st, R.drawable.icv_tag_inning, Category.PERIOD, R.string.tag_seek_bar_bottom_1st),
            ActionType.PossibleActionTypeValues.BASEBALL_TOP_2ND to Entry(R.string.tag_top_2nd, R.drawable.icv_tag_inning, Category.PERIOD, R.string.tag_seek_bar_top_2nd),
            ActionType.PossibleActionTypeValues.BASEBALL_BOTTOM_2ND to Entry(R.string.tag_bottom_2nd, R.drawable.icv_tag_inning, Category.PERIOD, R.string.tag_seek_bar_bottom_2nd),
            ActionType.PossibleActionTypeValues.BASEBALL_SINGLE to Entry(R.string.tag_single, R.drawable.icv_tag_single, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_DOUBLE to Entry(R.string.tag_double, R.drawable.icv_tag_double, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_TRIPPLE to Entry(R.string.tag_triple, R.drawable.icv_tag_triple, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_HOME_RUN to Entry(R.string.tag_home_run, R.drawable.icv_tag_home_run, Category.SCORE),
            ActionType.PossibleActionTypeValues.BASEBALL_STRIKEOUT to Entry(R.string.tag_strikeout, R.drawable.icv_tag_strikeout, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_DOUBLE_PLAY to Entry(R.string.tag_double_play, R.drawable.icv_tag_double_play, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_TRIPLE_PLAY to Entry(R.string.tag_triple_play, R.drawable.icv_tag_triple_play, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_WALK to Entry(R.string.tag_walk, R.drawable.icv_tag_walk, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_POPOUT to Entry(R.string.tag_popout, R.drawable.icv_tag_popout, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.BASEBALL_GROUND_OUT to Entry(R.string.tag_ground_out, R.drawable.icv_tag_ground_out, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_FLY_OUT to Entry(R.string.tag_fly_out, R.drawable.icv_tag_fly_out, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_HIT to Entry(R.string.tag_hit, R.drawable.icv_tag_hit, Category.PLAY),
            ActionType.PossibleActionTypeValues.BASEBALL_RUN to Entry(R.string.tag_run, R.drawable.icv_tag_run, Category.SCORE),
            ActionType.PossibleActionTypeValues.BASEBALL_STOLEN_BASE to Entry(R.string.tag_stolen_base, R.drawable.icv_tag_stolen_base, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SIDE_OUT to Entry(R.string.tag_side_out, R.drawable.icv_tag_side_out, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SET_POINT to Entry(R.string.tag_set_point, R.drawable.icv_tag_set_point, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_MATCH_POINT to Entry(R.string.tag_match_point, R.drawable.icv_tag_match_point, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SHANK to Entry(R.string.tag_shank, R.drawable.icv_tag_shank, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_DIG to Entry(R.string.tag_dig, R.drawable.icv_tag_dig, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_MISHIT to Entry(R.string.tag_mishit, R.drawable.icv_tag_mishit, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SPIKE to Entry(R.string.tag_spike, R.drawable.icv_tag_spike, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_FREE_BALL to Entry(R.string.tag_free_ball, R.drawable.icv_tag_free_ball, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SERVE to Entry(R.string.tag_serve, R.drawable.icv_tag_serve, Category.PLAY),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.VOLLEYBALL_DOUBLE to Entry(R.string.tag_double, R.drawable.icv_tag_double, Category.FOUL),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SIDE_OUT to Entry(R.string.tag_side_out, R.drawable.icv_tag_side_out, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SET_POINT to Entry(R.string.tag_set_point, R.drawable.icv_tag_set_point, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_MATCH_POINT to Entry(R.string.tag_match_point, R.drawable.icv_tag_match_point, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SHANK to Entry(R.string.tag_shank, R.drawable.icv_tag_shank, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_DIG to Entry(R.string.tag_dig, R.drawable.icv_tag_dig, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_MISHIT to Entry(R.string.tag_mishit, R.drawable.icv_tag_mishit, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SPIKE to Entry(R.string.tag_spike, R.drawable.icv_tag_spike, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_FREE_BALL to Entry(R.string.tag_free_ball, R.drawable.icv_tag_free_ball, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SERVE to Entry(R.string.tag_serve, R.drawable.icv_tag_serve, Category.PLAY),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.BEACH_VOLLEYBALL_DOUBLE to Entry(R.string.tag_double, R.drawable.icv_tag_double, Category.FOUL),
            ActionType.PossibleActionTypeValues.WRESTLING_WOW to Entry(R.string.tag_wow, R.drawable.icv_tag_wow, Category.PLAY),
            ActionType.PossibleActionTypeValues.GYMNASTIC_WOW to Entry(R.string.tag_wow, R.drawable.icv_tag_wow, Category.PLAY),
            ActionType.PossibleActionTypeValues.HANDBALL_YELLOW_CARD to Entry(R.string.tag_yellow_card, R.drawable.icv_tag_yellow_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.HANDBALL_PENALTY_SHOT to Entry(R.string.tag_penalty_shot, R.drawable.icv_tag_penalty_shot, Category.FOUL),
            ActionType.PossibleActionTypeValues.HANDBALL_SHOT_ON_GOAL to Entry(R.string.tag_shot_on_goal, R.drawable.icv_tag_shot_on_goal, Category.PLAY),
            ActionType.PossibleActionTypeValues.HANDBALL_SAVE to Entry(R.string.tag_save, R.drawable.icv_tag_save, Category.PLAY),
            ActionType.PossibleActionTypeValues.HANDBALL_SUBSTITUTION to Entry(R.string.tag_substitution, R.drawable.icv_tag_substitution, Category.SUBSTITUTION),
            ActionType.PossibleActionTypeValues.HANDBALL_SUSPESION to Entry(R.string.tag_suspension, R.drawable.icv_tag_suspension, Category.FOUL),
            ActionType.PossibleActionTypeValues.HANDBALL_GOAL to Entry(R.string.tag_goal, R.drawable.icv_tag_goal, Category.SCORE),
            ActionType.PossibleActionTypeValues.HANDBALL_FOUL to Entry(R.string.tag_foul, R.drawable.icv_tag_foul, Category.FOUL),
            ActionType.PossibleActionTypeValues.HANDBALL_RED_CARD to Entry(R.string.tag_red_card, R.drawable.icv_tag_red_card, Category.FOUL),
            ActionType.PossibleActionTypeValues.OTHER_WOW to Entry(R.string.tag_wow, R.drawable.icv_tag_wow, Category.PLAY),
            ActionType.PossibleActionTypeValues.GENERAL_START to Entry(R.string.tag_start, R.drawable.icv_tag_start, Category.PERIOD),
            ActionType.PossibleActionTypeValues.GENERAL_END to Entry(R.string.tag_end, R.drawable.icv_tag_end, Category.PERIOD)
    )

    /**
     * Builds the type for key with its title, icon and seek bar text. An unknown key gives a type
     * with no title and no icon (drawable -1), like a type read back from storage.
     */
    @JvmStatic
    fun fromKey(context: Context, key: String): ActionType {
        // A miss returns at once through the plain constructor instead of create, so the context
        // is not used for it. The lookup is exact and case-sensitive, so a key that differs from a
        // listed one only in case also misses.
        val entry = entries[key] ?: return ActionType(key, null, ActionType.NOT_DEFINED_VALUE)
        // A hit passes the row's resource ids, not resolved text, to ActionType.create together
        // with the context, so any resolution happens there. Rows without an explicit seekBarText
        // pass NOT_DEFINED_VALUE; only the four baseball inning keys pass a real seek bar string.
        return ActionType.create(key, context, entry.title, entry.icon, entry.seekBarText)
    }

    /**
     * The tag types of an event of the sport, in the order listed above: the sport's own (keys
     * starting with the sport's name) and the general ones.
     */
    @JvmStatic
    fun typesOf(context: Context, sportType: SportType): List<ActionType> {
        // Runs over every key on each call and tests two prefixes on the key's string value. The
        // first is the sport's text plus an underscore, so with a text of "soccer" a key such as
        // "soccer_goal" passes, while "soccerx_goal" would not. The test is case-sensitive. Every
        // kept key then goes through fromKey, which finds it in the table, so no returned type
        // comes from the unknown-key branch. A sport matching no key gets only the keys starting
        // with "general_", and the list is empty if there are none of those either.
        return entries.keys.filter { it.startsWith(sportType.text + "_") || it.startsWith("general_") }
                .map { fromKey(context, it) }
    }

    /**
     * Colour resource of the type's marker line.
     */
    @JvmStatic
    fun getColorRes(type: ActionType): Int {
        // The key is looked up afresh on each call, so the colour comes from the table, not from
        // anything stored in the type. A type whose key is not listed, including one built by
        // fromKey's unknown branch, gets the PLAY colour. Example: SOCCER_GOAL maps to
        // Category.SCORE and returns R.color.tag_score; an unlisted key returns R.color.tag_play.
        return (entries[type.key]?.category ?: Category.PLAY).color
    }

    /**
     * Colour resource the type's icon is tinted with; the same colour as its marker line.
     */
    @JvmStatic
    fun getTintColor(type: ActionType): Int {
        // Delegates rather than keeping its own table, so changing a category's colour changes the
        // marker line and the icon tint together; giving icons a separate tint means changing this
        // method, not Category.
        return getColorRes(type)
    }

    /**
     * Drawable resource of the type's icon: the type's own drawable if it has one, else the one
     * listed for its key, else 0.
     */
    @JvmStatic
    fun getIcon(type: ActionType): Int {
        // Only a positive drawable counts as the type's own, so zero and negative values fall
        // through to the table. A positive one always wins, even when the key is listed with a
        // different icon.
        if (type.drawable > 0) {
            return type.drawable
        }
        // Otherwise the icon listed for the key is used. An unlisted key gives 0, which is never a
        // valid Android resource id, so a caller must handle it before loading the drawable.
        return entries[type.key]?.icon ?: 0
    }
}
