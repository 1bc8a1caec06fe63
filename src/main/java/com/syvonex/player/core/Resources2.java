/*
 * Groups int string-resource identifiers as named constants in the nested Strings class. Most
 * constants get their value inline; eight are blank finals assigned in the static initializer
 * instead. Those eight are therefore not compile-time constants: callers read them when Strings is
 * initialized rather than having them inlined, and they cannot serve as switch case labels or
 * annotation element values.
 */
package com.syvonex.player.core;

/**
 * Holds only static members, so it works purely as a namespace; being final, it cannot be
 * subclassed.
 */
public final class Resources2
{
    /**
     * Constants are reached as Resources2.Strings.name, and the first such access initializes this
     * class and runs its static block.
     */
    public static final class Strings
    {
        /**
         * A single declaration lists every constant, comma separated, all sharing the public
         * static final int modifiers, with the last entry ending in the semicolon. Names are in
         * alphabetical order and their values rise with them, with gaps between some neighbours.
         * An entry with no initializer is a blank final that the static block must assign exactly
         * once, or compilation fails.
         */
        public static final int
                abc_action_bar_home_description = 0x7f110000,
                abc_action_bar_up_description = 0x7f110001,
                abc_action_menu_overflow_description = 0x7f110002,
                abc_action_mode_done = 0x7f110003,
                abc_activity_chooser_view_see_all = 0x7f110004,
                abc_activitychooserview_choose_application = 0x7f110005,
                abc_capital_off = 0x7f110006,
                abc_capital_on = 0x7f110007,
                abc_font_family_body_1_material = 0x7f110008,
                abc_font_family_body_2_material = 0x7f110009,
                abc_font_family_button_material = 0x7f11000a,
                abc_font_family_caption_material = 0x7f11000b,
                abc_font_family_display_1_material = 0x7f11000c,
                abc_font_family_display_2_material = 0x7f11000d,
                abc_font_family_display_3_material = 0x7f11000e,
                abc_font_family_display_4_material = 0x7f11000f,
                abc_font_family_headline_material = 0x7f110010,
                abc_font_family_menu_material = 0x7f110011,
                abc_font_family_subhead_material = 0x7f110012,
                abc_font_family_title_material = 0x7f110013,
                abc_menu_alt_shortcut_label = 0x7f110014,
                abc_menu_ctrl_shortcut_label = 0x7f110015,
                abc_menu_delete_shortcut_label = 0x7f110016,
                abc_menu_enter_shortcut_label = 0x7f110017,
                abc_menu_function_shortcut_label = 0x7f110018,
                abc_menu_meta_shortcut_label = 0x7f110019,
                abc_menu_shift_shortcut_label = 0x7f11001a,
                abc_menu_space_shortcut_label = 0x7f11001b,
                abc_menu_sym_shortcut_label = 0x7f11001c,
                abc_prepend_shortcut_label = 0x7f11001d,
                abc_search_hint = 0x7f11001e,
                abc_searchview_description_clear = 0x7f11001f,
                abc_searchview_description_query = 0x7f110020,
                abc_searchview_description_search = 0x7f110021,
                abc_searchview_description_submit = 0x7f110022,
                abc_searchview_description_voice = 0x7f110023,
                abc_shareactionprovider_share_with = 0x7f110024,
                abc_shareactionprovider_share_with_application = 0x7f110025,
                abc_toolbar_collapse_description = 0x7f110026,
                app_name = 0x7f11002f,
                appbar_scrolling_view_behavior = 0x7f110031,
                application_error,
                bottom_sheet_behavior = 0x7f110041,
                character_counter_content_description = 0x7f11004d,
                character_counter_pattern = 0x7f11004e,
                com_mixpanel_android_close = 0x7f110075,
                com_mixpanel_android_done = 0x7f110076,
                com_mixpanel_android_exit = 0x7f110077,
                com_mixpanel_android_logo = 0x7f110078,
                com_mixpanel_android_notification_image = 0x7f110079,
                common_google_play_services_enable_button = 0x7f11007a,
                common_google_play_services_enable_text = 0x7f11007b,
                common_google_play_services_enable_title = 0x7f11007c,
                common_google_play_services_install_button = 0x7f11007d,
                common_google_play_services_install_text = 0x7f11007e,
                common_google_play_services_install_title = 0x7f11007f,
                common_google_play_services_notification_ticker = 0x7f110081,
                common_google_play_services_unknown_issue = 0x7f110082,
                common_google_play_services_unsupported_text = 0x7f110083,
                common_google_play_services_update_button = 0x7f110084,
                common_google_play_services_update_text = 0x7f110085,
                common_google_play_services_update_title = 0x7f110086,
                common_google_play_services_updating_text = 0x7f110087,
                common_google_play_services_wear_update_text = 0x7f110088,
                common_open_on_phone = 0x7f110089,
                common_signin_button_text = 0x7f11008a,
                common_signin_button_text_long = 0x7f11008b,
                default_filedownloader_notification_content = 0x7f1100e9,
                default_filedownloader_notification_title = 0x7f1100ea,
                error_cant_play_video = 0x7f110104,
                error_content_not_exists,
                error_deep_link_generation_failed,
                error_deep_link_processing_sharing_failed,
                error_drm_not_supported = 0x7f11010e,
                error_drm_unknown = 0x7f11010f,
                error_drm_unsupported_scheme = 0x7f110110,
                error_file_not_found = 0x7f110118,
                error_instantiating_decoder = 0x7f110121,
                error_network_not_available_message,
                error_no_decoder = 0x7f110126,
                error_no_media = 0x7f110127,
                error_no_secure_decoder = 0x7f110128,
                error_parse_playlist = 0x7f11012b,
                error_querying_decoders = 0x7f11012e,
                error_stream_unavailable = 0x7f11012f,
                error_title = 0x7f110132,
                error_unsuccessful_login_bad_token,
                error_user_data_update_failed,
                error_wrong_input_message = 0x7f110137,
                fab_transformation_scrim_behavior = 0x7f11013a,
                fab_transformation_sheet_behavior = 0x7f11013b,
                hide_bottom_view_on_scroll_behavior = 0x7f110181,
                message_event_downloading_started,
                mtrl_chip_close_icon_content_description = 0x7f1101d3,
                password_toggle_content_description = 0x7f1101e0,
                path_password_eye = 0x7f1101e1,
                path_password_eye_mask_strike_through = 0x7f1101e2,
                path_password_eye_mask_visible = 0x7f1101e3,
                path_password_strike_through = 0x7f1101e4,
                search_menu_title = 0x7f110214,
                server_error_message = 0x7f110216,
                status_bar_notification_info_overflow = 0x7f110225,
                storage_permission_denied = 0x7f110226,
                warning_title = 0x7f1102a1;
        /**
         * Runs once during class initialization, before code outside the class can read these
         * fields, so outside readers see the values set here and not the default zero.
         */
        static
        {
            // Moving a value inline instead of assigning it here makes that field a compile-time
            // constant again, which changes whether callers inline it; the assignment must then be
            // removed from this block.
            application_error = 0x7f110032;
            error_content_not_exists = 0x7f110108;
            error_deep_link_generation_failed = 0x7f11010c;
            error_deep_link_processing_sharing_failed = 0x7f11010d;
            error_network_not_available_message = 0x7f110125;
            error_unsuccessful_login_bad_token = 0x7f110133;
            error_user_data_update_failed = 0x7f110136;
            // Assigning any of these fields a second time, here or elsewhere, is a compile error
            // because each is final.
            message_event_downloading_started = 0x7f1101ce;
        }
    }
}
