/*
 * Declares the contract for looking up app feature switches: a set of string keys, generic lookups
 * by key (isOn, getInt, get), and one named accessor per switch. FeatureConfigurationImpl fills a
 * map from Android resources under these keys. It answers each named accessor by passing the
 * matching key to isOn, or to get for the log file name. Callers can use either the named method
 * or the generic lookup with the constant, since both read the same stored value.
 */
package com.belritix.smartmansions.configuration;

public interface FeatureConfiguration {

    /**
     * Each key string matches the name of the resource FeatureConfigurationImpl loads under it.
     * The map key and the resource id are wired separately in load, so a new key needs both a
     * constant here and a put call there.
     */
    public static final String APP_CONTENT_EMBEDDED = "app_content_embedded";
    public static final String TOUR_AUTO_DOWNLOAD_ENABLED = "tour_auto_download_enabled";
    public static final String TOUR_AUTO_PLAY_AUDIO_ENABLED = "tour_auto_play_audio_enabled";
    public static final String TOUR_NAVIGATE_TO_TOUR_ENABLED = "auto_navigate_to_tour_enabled";
    public static final String CONCAT_COPYRIGHT_TO_TRANSCRIPT = "concat_copyright_to_transcript";

    public static final String ENABLE_LOCAL_DEBUG = "enable_local_debug";
    public static final String ENABLE_FILE_DEBUG = "enable_file_debug";
    /**
     * This is the only key whose stored value is a String rather than a Boolean. Read it with get
     * or getLogFileName, because isOn casts the value to Boolean.
     */
    public static final String LOG_FILE_NAME = "log_file_name";

    public static final String ENABLE_TOUR_MENU = "enable_tour_menu";
    public static final String ENABLE_ABOUT_US_MENU = "enable_about_us_menu";
    public static final String ENABLE_JOINT_SUPPORT_MENU = "enable_joint_support_menu";
    public static final String ENABLE_DOWNLOAD_MENU = "enable_download_menu";
    public static final String ENABLE_EVENTS_MENU = "enable_events_menu";
    public static final String ENABLE_EXPLORE_MENU = "enable_explore_menu";
    public static final String ENABLE_CHAT_MENU = "enable_chat_menu";
    public static final String ENABLE_LOGOUT_MENU = "enable_logout_menu";
    public static final String ENABLE_CALL_MENU = "enable_call_menu";
    public static final String ENABLE_FEEDBACK_MENU = "enable_feedback_menu";
    public static final String ENABLE_GETTING_HERE_MENU = "enable_getting_here_menu";
    public static final String ENABLE_SHARE_MENU = "enable_share_menu";
    public static final String ENABLE_DONATE_NOW_MENU = "enable_donate_now_menu";
    public static final String DISPLAY_FLOOR_MAP_FIRST = "display_floor_map_first";
    public static final String ENABLE_MAPS_MENU = "enable_maps_menu";

    public static final String ENABLE_CITY_GUIDE_MENU = "enable_city_guide_menu";
    public static final String ENABLE_EXTRA_INFO_MENU = "enable_extra_info_menu";
    public static final String ENABLE_DECIDE_TOUR_MENU = "enable_decide_tour_menu";
    public static final String ENABLE_RESTAURANTS_MENU = "enable_restaurants_menu";
    public static final String ENABLE_DISABLED_RESOURCES_MENU = "enable_disabled_resources_menu";
    public static final String ENABLE_SENIOR_RESOURCES_MENU = "enable_senior_resources_menu";
    public static final String ENABLE_OFFICE_MENU = "enable_office_menu";

    public static final String TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED = "tour_auto_play_next_audio_enabled";
    public static final String IS_LANDS_ON_DOWNLOAD_SCREEN = "enable_lands_on_download_screen";

    public static final String IS_DIRECTION_LINE_ENABLED = "enable_directions_feature";
    public static final String ENABLE_KXML_FEATURE = "enable_kxml_directions_feature";
    public static final String ENABLE_ADS_FEATURE = "enable_ads_feature";
    public static final String ENABLE_REDEEM_TOUR_FEATURE = "enable_redeem_feature";
    /**
     * ENABLE_MAPS_FEATURE and ENABLE_MAPS_MENU are separate keys backed by separate resources,
     * read by isMapsFeatureEnabled and isMapMenuEnabled respectively, so the two can disagree.
     */
    public static final String ENABLE_MAPS_FEATURE = "enable_maps_feature";
    public static final String ENABLE_PASS_CODE_FEATURE = "enable_password_feature";

    public static final String SHOW_PERMISSION_MESSAGE_DIALOG = "show_permission_needed_dialog";
    public static final String ENABLE_SET_FEATURE = "enable_set_feature";

    /**
     * Returns the stored Boolean for key, or false when the key was never loaded. In the shown
     * implementation, a key holding a non-Boolean value such as LOG_FILE_NAME makes the cast throw
     * ClassCastException.
     */
    public boolean isOn(String key);

    /**
     * The shown implementation unboxes the stored object through Integer, so the key must hold an
     * Integer. An absent key gives null, and unboxing it throws NullPointerException.
     */
    public int getInt(String key);

    /**
     * Returns the raw stored value: a Boolean for switches, a String for LOG_FILE_NAME, and null
     * for any key that was not loaded.
     */
    public Object get(String key);

    /**
     * Each boolean accessor from here down corresponds to exactly one key constant above. In the
     * implementation each is a one-line call to isOn, so its result is that key's resource value.
     */
    public boolean isAppContentEmbedded();

    public boolean shouldShowPermissionExplanationDialog();

    public boolean isAutoPlayAudioEnabled();

    public boolean isAutoTourDownloadEnabled();

    public boolean isAutoTourNavigationEnabled();

    public boolean isCopyrightContactToTranscript();

    public boolean isLocalDebugEnabled();

    public boolean isFileDebugEnabled();

    /**
     * Returns the string resource stored under LOG_FILE_NAME. Unlike the boolean accessors it has
     * no false fallback; it passes through whatever get returns.
     */
    public String getLogFileName();

    public boolean isTourMenuEnabled();

    public boolean isDisplayFloorMapFirst();

    public boolean isAutoPlayNextAudioEnabled();

    public boolean isGettingHereMenuEnabled();

    public boolean isShareMenuEnabled();

    public boolean isDonateNowMenuEnabled();

    public boolean isJoinAndSupportMenuEnabled();

    public boolean isDownloadMenuEnabled();

    public boolean isEventsMenuEnabled();

    public boolean isExploreMenuEnabled();

    public boolean isChatMenuEnabled();

    public boolean isCallMenuEnabled();

    public boolean isLogoutMenuEnabled();

    public boolean isAboutUsMenuEnabled();

    public boolean isFeedbackMenuEnabled();

    public boolean isMapMenuEnabled();

    public boolean isCityGuideMenuEnabled();

    public boolean isDecideTourMenuEnabled();

    public boolean isRestaurantsMenuEnabled();

    public boolean isDisabledResourcesMenuEnabled();

    public boolean isSeniorResourcesMenuEnabled();

    public boolean isExtraInfoMenuEnabled();

    public boolean isOfficeMenuEnabled();

    public boolean isLandsOnDownloadScreenEnabled();

    public boolean isDirectionsLineFeatureEnabled();

    public boolean isKmlLineFeatureEnabled();

    public boolean isAdsEnabled();

    public boolean isRedeemTourEnabled();

    public boolean isMapsFeatureEnabled();

    public boolean isPasswordFeatureEnabled();

    public boolean isSetFeatureEnabled();
}
