/*
 * Re-exports the library's resource identifiers from the generated R class as public int
 * constants, grouped by resource kind into strings, layouts, view IDs, colors and raw files. Each
 * field is assigned straight from the matching R field when the class is initialized, so
 * Resources2.ResId.textureView holds the same value as R.id.textureView. The nested classes only
 * group the constants and declare no methods. Adding a resource here needs the same-named entry to
 * exist in R, or the class will not compile.
 */
package com.syvonex.player.sdk;

/**
 * Resources declared in the file outside of R class that also contains references to the library's resources.
 */
public final class Resources2 {

    /**
     * Holder for all strings related to the library
     */
    public static final class ResString {
        /**
         * Each value can be passed to Context.getString or any other API that takes a string
         * resource ID.
         */
        public static final int com_mixpanel_android_close = R.string.com_mixpanel_android_close;
        public static final int com_mixpanel_android_done = R.string.com_mixpanel_android_done;
        public static final int com_mixpanel_android_exit = R.string.com_mixpanel_android_exit;
        public static final int com_mixpanel_android_logo = R.string.com_mixpanel_android_logo;
        public static final int com_mixpanel_android_notification_image = R.string.com_mixpanel_android_notification_image;
        /**
         * The error_* strings are grouped by the names of the playback failures they describe; the
         * ID is only a key, and the text lives in the resource files.
         */
        public static final int error_drm_not_supported = R.string.error_drm_not_supported;
        public static final int error_drm_unknown = R.string.error_drm_unknown;
        public static final int error_drm_unsupported_scheme = R.string.error_drm_unsupported_scheme;
        public static final int error_instantiating_decoder = R.string.error_instantiating_decoder;
        public static final int error_no_decoder = R.string.error_no_decoder;
        public static final int error_no_media = R.string.error_no_media;
        public static final int error_no_secure_decoder = R.string.error_no_secure_decoder;
        public static final int error_querying_decoders = R.string.error_querying_decoders;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        /**
         * Kept in the same holder as the player errors, so any code showing a string by ID can use
         * these interchangeably.
         */
        public static final int storage_permission_denied = R.string.storage_permission_denied;
        public static final int app_name = R.string.app_name;

    }

    /**
     * Layout resource IDs, usable with LayoutInflater.inflate or Activity.setContentView.
     */
    public static final class ResLayout {
        /**
         * activity_settings, the notification templates and youbora_config_activity are listed
         * next to the player's own layout, so every layout the library ships is reachable from one
         * class.
         */
        public static final int activity_settings = R.layout.activity_settings;
        public static final int com_mixpanel_android_activity_notification_full = R.layout.com_mixpanel_android_activity_notification_full;
        public static final int com_mixpanel_android_activity_notification_mini = R.layout.com_mixpanel_android_activity_notification_mini;
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_media_action = R.layout.notification_media_action;
        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
        public static final int notification_template_media = R.layout.notification_template_media;
        public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int youbora_config_activity = R.layout.youbora_config_activity;
        /**
         * The player's own layout; the IDs in ResId's first block are the views that code looks up
         * inside a layout with findViewById.
         */
        public static final int syvonex_player = R.layout.syvonex_player;
    }

    /**
     * ID holder for the library resources
     */
    public static final class ResId {
        /**
         * View IDs for findViewById. An ID only resolves to a view if the inflated layout actually
         * declares it; otherwise findViewById returns null.
         */
        public static final int action0 = R.id.action0;
        /**
         * The player's rendering surface, a seek bar and label for time, and a seek bar and label
         * for sensitivity form the first group of IDs.
         */
        public static final int textureView = R.id.textureView;
        public static final int timeSeekBar = R.id.timeSeekBar;
        public static final int sensitivitySeekBar = R.id.sensitivitySeekBar;
        public static final int timeLabel = R.id.timeLabel;
        public static final int sensitivityLabel = R.id.sensitivityLabel;

        /**
         * Views used by the notification layouts listed in ResLayout.
         */
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int any = R.id.any;
        public static final int async = R.id.async;
        public static final int back = R.id.back;
        public static final int blocking = R.id.blocking;
        public static final int button_youbora_reset_config = R.id.button_youbora_reset_config;
        public static final int cancel_action = R.id.cancel_action;
        public static final int chronometer = R.id.chronometer;
        /**
         * The com_mixpanel_android_* IDs belong to the Mixpanel notification layouts in ResLayout.
         */
        public static final int com_mixpanel_android_button_exit_wrapper = R.id.com_mixpanel_android_button_exit_wrapper;
        public static final int com_mixpanel_android_image_close = R.id.com_mixpanel_android_image_close;
        public static final int com_mixpanel_android_notification_bottom_wrapper = R.id.com_mixpanel_android_notification_bottom_wrapper;
        public static final int com_mixpanel_android_notification_button = R.id.com_mixpanel_android_notification_button;
        public static final int com_mixpanel_android_notification_gradient = R.id.com_mixpanel_android_notification_gradient;
        public static final int com_mixpanel_android_notification_image = R.id.com_mixpanel_android_notification_image;
        public static final int com_mixpanel_android_notification_second_button = R.id.com_mixpanel_android_notification_second_button;
        public static final int com_mixpanel_android_notification_subtext = R.id.com_mixpanel_android_notification_subtext;
        public static final int com_mixpanel_android_notification_title = R.id.com_mixpanel_android_notification_title;
        public static final int end_padder = R.id.end_padder;
        /**
         * Some names in this block, such as any, async, blocking, forever, normal and italic, are
         * still listed as IDs exactly as R declares them.
         */
        public static final int forever = R.id.forever;
        public static final int front = R.id.front;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int media_actions = R.id.media_actions;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;

        /**
         * The settings layout's IDs follow a naming pattern: most option names have a
         * yb_checkEnabled_ entry, a yb_text_ entry and a youbora_options_ entry. An option added
         * to that layout needs a matching entry in each family its views use.
         */
        public static final int yb_checkEnabled_AccountCode = R.id.yb_checkEnabled_AccountCode;
        public static final int yb_checkEnabled_ContentBitrate = R.id.yb_checkEnabled_ContentBitrate;
        public static final int yb_checkEnabled_ContentCdn = R.id.yb_checkEnabled_ContentCdn;
        public static final int yb_checkEnabled_ContentDuration = R.id.yb_checkEnabled_ContentDuration;
        public static final int yb_checkEnabled_ContentFps = R.id.yb_checkEnabled_ContentFps;
        public static final int yb_checkEnabled_ContentIsLive = R.id.yb_checkEnabled_ContentIsLive;
        public static final int yb_checkEnabled_ContentRendition = R.id.yb_checkEnabled_ContentRendition;
        public static final int yb_checkEnabled_ContentResource = R.id.yb_checkEnabled_ContentResource;
        public static final int yb_checkEnabled_ContentThroughput = R.id.yb_checkEnabled_ContentThroughput;
        public static final int yb_checkEnabled_ContentTitle = R.id.yb_checkEnabled_ContentTitle;
        public static final int yb_checkEnabled_ContentTitle2 = R.id.yb_checkEnabled_ContentTitle2;
        public static final int yb_checkEnabled_ContentTransactionCode = R.id.yb_checkEnabled_ContentTransactionCode;
        public static final int yb_checkEnabled_DeviceCode = R.id.yb_checkEnabled_DeviceCode;
        public static final int yb_checkEnabled_Extraparam1 = R.id.yb_checkEnabled_Extraparam1;
        public static final int yb_checkEnabled_Extraparam10 = R.id.yb_checkEnabled_Extraparam10;
        public static final int yb_checkEnabled_Extraparam2 = R.id.yb_checkEnabled_Extraparam2;
        public static final int yb_checkEnabled_Extraparam3 = R.id.yb_checkEnabled_Extraparam3;
        public static final int yb_checkEnabled_Extraparam4 = R.id.yb_checkEnabled_Extraparam4;
        public static final int yb_checkEnabled_Extraparam5 = R.id.yb_checkEnabled_Extraparam5;
        public static final int yb_checkEnabled_Extraparam6 = R.id.yb_checkEnabled_Extraparam6;
        public static final int yb_checkEnabled_Extraparam7 = R.id.yb_checkEnabled_Extraparam7;
        public static final int yb_checkEnabled_Extraparam8 = R.id.yb_checkEnabled_Extraparam8;
        public static final int yb_checkEnabled_Extraparam9 = R.id.yb_checkEnabled_Extraparam9;
        public static final int yb_checkEnabled_Host = R.id.yb_checkEnabled_Host;
        public static final int yb_checkEnabled_NetworkConnectionType = R.id.yb_checkEnabled_NetworkConnectionType;
        public static final int yb_checkEnabled_NetworkIP = R.id.yb_checkEnabled_NetworkIP;
        public static final int yb_checkEnabled_NetworkISP = R.id.yb_checkEnabled_NetworkISP;
        public static final int yb_checkEnabled_ParseCdnNameHeader = R.id.yb_checkEnabled_ParseCdnNameHeader;
        public static final int yb_checkEnabled_Username = R.id.yb_checkEnabled_Username;
        public static final int yb_checkEnabled_autoDetectBackground = R.id.yb_checkEnabled_autoDetectBackground;
        public static final int yb_checkEnabled_offline = R.id.yb_checkEnabled_offline;
        /**
         * Enabled, Https, ParseCdnNode, ParseHls and ContentIsLive also have a yb_checkValue_
         * entry, separate from any yb_checkEnabled_ entry for the same name.
         */
        public static final int yb_checkValue_ContentIsLive = R.id.yb_checkValue_ContentIsLive;
        public static final int yb_checkValue_Enabled = R.id.yb_checkValue_Enabled;
        public static final int yb_checkValue_Https = R.id.yb_checkValue_Https;
        public static final int yb_checkValue_ParseCdnNode = R.id.yb_checkValue_ParseCdnNode;
        public static final int yb_checkValue_ParseHls = R.id.yb_checkValue_ParseHls;
        public static final int yb_text_AccountCode = R.id.yb_text_AccountCode;
        public static final int yb_text_ContentBitrate = R.id.yb_text_ContentBitrate;
        public static final int yb_text_ContentCdn = R.id.yb_text_ContentCdn;
        public static final int yb_text_ContentDuration = R.id.yb_text_ContentDuration;
        public static final int yb_text_ContentFps = R.id.yb_text_ContentFps;
        public static final int yb_text_ContentRendition = R.id.yb_text_ContentRendition;
        public static final int yb_text_ContentResource = R.id.yb_text_ContentResource;
        public static final int yb_text_ContentThroughput = R.id.yb_text_ContentThroughput;
        public static final int yb_text_ContentTitle = R.id.yb_text_ContentTitle;
        public static final int yb_text_ContentTitle2 = R.id.yb_text_ContentTitle2;
        public static final int yb_text_ContentTransactionCode = R.id.yb_text_ContentTransactionCode;
        public static final int yb_text_DeviceCode = R.id.yb_text_DeviceCode;
        public static final int yb_text_Extraparam1 = R.id.yb_text_Extraparam1;
        public static final int yb_text_Extraparam10 = R.id.yb_text_Extraparam10;
        public static final int yb_text_Extraparam2 = R.id.yb_text_Extraparam2;
        public static final int yb_text_Extraparam3 = R.id.yb_text_Extraparam3;
        public static final int yb_text_Extraparam4 = R.id.yb_text_Extraparam4;
        public static final int yb_text_Extraparam5 = R.id.yb_text_Extraparam5;
        public static final int yb_text_Extraparam6 = R.id.yb_text_Extraparam6;
        public static final int yb_text_Extraparam7 = R.id.yb_text_Extraparam7;
        public static final int yb_text_Extraparam8 = R.id.yb_text_Extraparam8;
        public static final int yb_text_Extraparam9 = R.id.yb_text_Extraparam9;
        public static final int yb_text_Host = R.id.yb_text_Host;
        public static final int yb_text_NetworkConnectionType = R.id.yb_text_NetworkConnectionType;
        public static final int yb_text_NetworkIP = R.id.yb_text_NetworkIP;
        public static final int yb_text_NetworkISP = R.id.yb_text_NetworkISP;
        public static final int yb_text_ParseCdnNameHeader = R.id.yb_text_ParseCdnNameHeader;
        public static final int yb_text_Username = R.id.yb_text_Username;
        /**
         * The yb_title_ entries cover only Enabled, Https, ParseCdnNode, ParseHls,
         * autoDetectBackground and offline; autoDetectBackground and offline have no yb_text_
         * entry.
         */
        public static final int yb_title_Enabled = R.id.yb_title_Enabled;
        public static final int yb_title_Https = R.id.yb_title_Https;
        public static final int yb_title_ParseCdnNode = R.id.yb_title_ParseCdnNode;
        public static final int yb_title_ParseHls = R.id.yb_title_ParseHls;
        public static final int yb_title_autoDetectBackground = R.id.yb_title_autoDetectBackground;
        public static final int yb_title_offline = R.id.yb_title_offline;
        /**
         * The youbora_options_ family mirrors the yb_text_ names one for one, from AccountCode
         * through Username.
         */
        public static final int youbora_options_AccountCode = R.id.youbora_options_AccountCode;
        public static final int youbora_options_ContentBitrate = R.id.youbora_options_ContentBitrate;
        public static final int youbora_options_ContentCdn = R.id.youbora_options_ContentCdn;
        public static final int youbora_options_ContentDuration = R.id.youbora_options_ContentDuration;
        public static final int youbora_options_ContentFps = R.id.youbora_options_ContentFps;
        public static final int youbora_options_ContentIsLive = R.id.youbora_options_ContentIsLive;
        public static final int youbora_options_ContentRendition = R.id.youbora_options_ContentRendition;
        public static final int youbora_options_ContentResource = R.id.youbora_options_ContentResource;
        public static final int youbora_options_ContentThroughput = R.id.youbora_options_ContentThroughput;
        public static final int youbora_options_ContentTitle = R.id.youbora_options_ContentTitle;
        public static final int youbora_options_ContentTitle2 = R.id.youbora_options_ContentTitle2;
        public static final int youbora_options_ContentTransactionCode = R.id.youbora_options_ContentTransactionCode;
        public static final int youbora_options_DeviceCode = R.id.youbora_options_DeviceCode;
        public static final int youbora_options_Extraparam1 = R.id.youbora_options_Extraparam1;
        public static final int youbora_options_Extraparam10 = R.id.youbora_options_Extraparam10;
        public static final int youbora_options_Extraparam2 = R.id.youbora_options_Extraparam2;
        public static final int youbora_options_Extraparam3 = R.id.youbora_options_Extraparam3;
        public static final int youbora_options_Extraparam4 = R.id.youbora_options_Extraparam4;
        public static final int youbora_options_Extraparam5 = R.id.youbora_options_Extraparam5;
        public static final int youbora_options_Extraparam6 = R.id.youbora_options_Extraparam6;
        public static final int youbora_options_Extraparam7 = R.id.youbora_options_Extraparam7;
        public static final int youbora_options_Extraparam8 = R.id.youbora_options_Extraparam8;
        public static final int youbora_options_Extraparam9 = R.id.youbora_options_Extraparam9;
        public static final int youbora_options_Host = R.id.youbora_options_Host;
        public static final int youbora_options_NetworkConnectionType = R.id.youbora_options_NetworkConnectionType;
        public static final int youbora_options_NetworkIP = R.id.youbora_options_NetworkIP;
        public static final int youbora_options_NetworkISP = R.id.youbora_options_NetworkISP;
        public static final int youbora_options_ParseCdnNameHeader = R.id.youbora_options_ParseCdnNameHeader;
        public static final int youbora_options_Username = R.id.youbora_options_Username;

    }

    /**
     * Color resources of the library
     */
    public static final class ResColor {
        /**
         * Color resource IDs; read the actual color with ContextCompat.getColor or
         * Resources.getColor.
         */
        public static final int color_accent = R.color.color_accent;
        public static final int com_mixpanel_android_selected = R.color.com_mixpanel_android_selected;
        public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;
        public static final int notification_material_background_media_default_color = R.color.notification_material_background_media_default_color;
        public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
        public static final int ripple_material_light = R.color.ripple_material_light;
        public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
        public static final int separator_color = R.color.separator_color;

        /**
         * Listed apart from the other colors, but it is read through R.color like them.
         */
        public static final int notification_action_color_filter = R.color.notification_action_color_filter;
    }

    /**
     * Raw resource IDs, which code can open as byte streams through Resources.openRawResource.
     */
    public static final class ResRaw {
        /**
         * Paired entries: shader_f with shader_v, and video_fragment with video_vertex.
         */
        public static final int shader_f = R.raw.shader_f;
        public static final int shader_v = R.raw.shader_v;
        public static final int video_fragment = R.raw.video_fragment;
        public static final int video_vertex = R.raw.video_vertex;
    }

}
