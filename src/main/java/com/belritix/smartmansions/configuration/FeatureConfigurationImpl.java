/*
 * Loads every feature key declared in FeatureConfiguration from Android resources into one
 * in-memory map at construction, then answers all lookups from that map. The constructor calls
 * load, which reads 39 boolean resources and one string resource and stores each under its key;
 * nothing writes to the map afterwards. The generic get returns the raw stored object, and isOn
 * and getInt cast it. Every named accessor is a single call to isOn with its key, apart from
 * getLogFileName, which casts get to String. Because values are read once, a resource change only
 * shows up in a newly constructed instance.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;
import android.util.Log;

import com.belritix.smartmansions.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract, so it is used through a subclass, which must pass a Resources instance to
 * this constructor. The shown methods already implement the whole interface.
 */
public abstract class FeatureConfigurationImpl implements FeatureConfiguration {

    private static final String TAG = "FeatureConfigurationImpl";
    /**
     * Keyed by the FeatureConfiguration constants. Values are Booleans except under LOG_FILE_NAME,
     * which holds a String. This is a plain HashMap with no locking, written only during
     * construction.
     */
    private Map<String, Object> values = new HashMap<>();

    /**
     * Loading runs inside the constructor, so the map is complete before any lookup can happen.
     * Any exception from Resources propagates out of the constructor instead of leaving a
     * half-filled instance.
     */
    public FeatureConfigurationImpl(Resources resources) {
        load(resources);
    }

    /**
     * Copies resource values into values, one put per key, using the R entry whose name matches
     * the key string. Order does not matter because every key is distinct. Adding a feature means
     * adding a constant to the interface and a put here; without the put, isOn reports false for
     * it.
     */
    private void load(Resources resources) {

        values.put(APP_CONTENT_EMBEDDED, resources.getBoolean(R.bool.app_content_embedded));
        values.put(TOUR_AUTO_DOWNLOAD_ENABLED, resources.getBoolean(R.bool.tour_auto_download_enabled));
        values.put(TOUR_AUTO_PLAY_AUDIO_ENABLED, resources.getBoolean(R.bool.tour_auto_play_audio_enabled));
        values.put(TOUR_NAVIGATE_TO_TOUR_ENABLED, resources.getBoolean(R.bool.auto_navigate_to_tour_enabled));
        values.put(CONCAT_COPYRIGHT_TO_TRANSCRIPT, resources.getBoolean(R.bool.concat_copyright_to_transcript));
        values.put(ENABLE_LOCAL_DEBUG, resources.getBoolean(R.bool.enable_local_debug));
        values.put(ENABLE_FILE_DEBUG, resources.getBoolean(R.bool.enable_file_debug));

        values.put(ENABLE_TOUR_MENU, resources.getBoolean(R.bool.enable_tour_menu));
        values.put(ENABLE_DOWNLOAD_MENU, resources.getBoolean(R.bool.enable_download_menu));
        values.put(ENABLE_SHARE_MENU, resources.getBoolean(R.bool.enable_share_menu));
        values.put(ENABLE_FEEDBACK_MENU, resources.getBoolean(R.bool.enable_feedback_menu));
        values.put(ENABLE_EXPLORE_MENU, resources.getBoolean(R.bool.enable_explore_menu));
        values.put(ENABLE_EVENTS_MENU, resources.getBoolean(R.bool.enable_events_menu));
        values.put(ENABLE_ABOUT_US_MENU, resources.getBoolean(R.bool.enable_about_us_menu));
        values.put(ENABLE_GETTING_HERE_MENU, resources.getBoolean(R.bool.enable_getting_here_menu));
        values.put(ENABLE_JOINT_SUPPORT_MENU, resources.getBoolean(R.bool.enable_joint_support_menu));
        values.put(ENABLE_DONATE_NOW_MENU, resources.getBoolean(R.bool.enable_donate_now_menu));
        values.put(DISPLAY_FLOOR_MAP_FIRST, resources.getBoolean(R.bool.display_floor_map_first));
        values.put(ENABLE_MAPS_MENU, resources.getBoolean(R.bool.enable_maps_menu));
        values.put(ENABLE_CHAT_MENU, resources.getBoolean(R.bool.enable_chat_menu));
        values.put(ENABLE_CALL_MENU, resources.getBoolean(R.bool.enable_call_menu));
        values.put(ENABLE_LOGOUT_MENU, resources.getBoolean(R.bool.enable_logout_menu));
        values.put(ENABLE_CITY_GUIDE_MENU, resources.getBoolean(R.bool.enable_city_guide_menu));
        values.put(ENABLE_EXTRA_INFO_MENU, resources.getBoolean(R.bool.enable_extra_info_menu));
        values.put(ENABLE_DECIDE_TOUR_MENU, resources.getBoolean(R.bool.enable_decide_tour_menu));
        values.put(ENABLE_RESTAURANTS_MENU, resources.getBoolean(R.bool.enable_restaurants_menu));
        values.put(ENABLE_DISABLED_RESOURCES_MENU, resources.getBoolean(R.bool.enable_disabled_resources_menu));
        values.put(ENABLE_SENIOR_RESOURCES_MENU, resources.getBoolean(R.bool.enable_senior_resources_menu));

        values.put(TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED, resources.getBoolean(R.bool.tour_auto_play_next_audio_enabled));
        values.put(IS_LANDS_ON_DOWNLOAD_SCREEN, resources.getBoolean(R.bool.enable_lands_on_download_screen));

        values.put(IS_DIRECTION_LINE_ENABLED, resources.getBoolean(R.bool.enable_directions_feature));
        values.put(ENABLE_KXML_FEATURE, resources.getBoolean(R.bool.enable_kxml_directions_feature));
        values.put(ENABLE_ADS_FEATURE, resources.getBoolean(R.bool.enable_ads_feature));
        values.put(ENABLE_REDEEM_TOUR_FEATURE, resources.getBoolean(R.bool.enable_redeem_feature));
        values.put(ENABLE_MAPS_FEATURE, resources.getBoolean(R.bool.enable_maps_feature));
        values.put(ENABLE_PASS_CODE_FEATURE, resources.getBoolean(R.bool.enable_password_feature));
        values.put(SHOW_PERMISSION_MESSAGE_DIALOG, resources.getBoolean(R.bool.show_permission_needed_dialog));
        values.put(ENABLE_SET_FEATURE, resources.getBoolean(R.bool.enable_set_feature));
        values.put(ENABLE_OFFICE_MENU, resources.getBoolean(R.bool.enable_office_menu));

        // This is the only non-boolean entry, fetched with getString. It must be read through get
        // or getLogFileName, not isOn.
        values.put(LOG_FILE_NAME, resources.getString(R.string.log_file_name));
    }

    private void dumpToLogs() {

        for (Map.Entry<String, Object> pair : values.entrySet()) {
            Log.i(TAG, "Feature : " + pair.getKey() + " value " + pair.getValue());
        }
    }

    @Override
    public boolean isOn(String key) {
        // The cast happens before the null check. A missing key gives null and falls through to
        // false, but a stored String, as under LOG_FILE_NAME, throws ClassCastException.
        Boolean value = (Boolean) get(key);
        // Unboxes a present value and maps null to false. For example, isOn(ENABLE_ADS_FEATURE)
        // returns whatever enable_ads_feature holds, while isOn("no_such_key") returns false.
        return value != null ? value : false;
    }

    @Override
    public int getInt(String key) {
        // Casting Object to int goes through Integer, so the stored value must be an Integer. A
        // Boolean entry throws ClassCastException, and a missing key, giving null, throws
        // NullPointerException on unboxing.
        return (int) get(key);
    }

    @Override
    public Object get(String key) {

        // The containsKey check gives null for any key load never stored. isOn turns that null
        // into false, while getLogFileName would pass it through unchanged.
        return values.containsKey(key) ? values.get(key) : null;
    }

    @Override
    public boolean isAppContentEmbedded() {
        // Named accessors like this one add no logic of their own. Each passes one key constant to
        // isOn and so inherits its false-when-absent rule.
        return isOn(APP_CONTENT_EMBEDDED);
    }

    @Override
    public boolean shouldShowPermissionExplanationDialog() {
        return isOn(SHOW_PERMISSION_MESSAGE_DIALOG);
    }

    @Override
    public boolean isAutoPlayAudioEnabled() {
        return isOn(TOUR_AUTO_PLAY_AUDIO_ENABLED);
    }

    @Override
    public boolean isAutoTourDownloadEnabled() {
        return isOn(TOUR_AUTO_DOWNLOAD_ENABLED);
    }

    @Override
    public boolean isAutoTourNavigationEnabled() {
        return isOn(TOUR_NAVIGATE_TO_TOUR_ENABLED);
    }

    /**
     * Reads the CONCAT_COPYRIGHT_TO_TRANSCRIPT key, whose value comes from the
     * concat_copyright_to_transcript resource.
     */
    @Override
    public boolean isCopyrightContactToTranscript() {
        return isOn(CONCAT_COPYRIGHT_TO_TRANSCRIPT);
    }

    @Override
    public boolean isLocalDebugEnabled() {
        return isOn(ENABLE_LOCAL_DEBUG);
    }

    @Override
    public boolean isFileDebugEnabled() {
        return isOn(ENABLE_FILE_DEBUG);
    }

    @Override
    public String getLogFileName() {
        // The cast to String matches the getString value stored by load. The result would be null
        // if that key were absent from the map.
        return (String) get(LOG_FILE_NAME);
    }

    @Override
    public boolean isTourMenuEnabled() {
        return isOn(ENABLE_TOUR_MENU);
    }

    @Override
    public boolean isAboutUsMenuEnabled() {
        return isOn(ENABLE_ABOUT_US_MENU);
    }

    @Override
    public boolean isJoinAndSupportMenuEnabled() {
        // Reads ENABLE_JOINT_SUPPORT_MENU, loaded from the enable_joint_support_menu resource.
        return isOn(ENABLE_JOINT_SUPPORT_MENU);
    }

    @Override
    public boolean isDownloadMenuEnabled() {
        return isOn(ENABLE_DOWNLOAD_MENU);
    }

    @Override
    public boolean isEventsMenuEnabled() {
        return isOn(ENABLE_EVENTS_MENU);
    }

    @Override
    public boolean isExploreMenuEnabled() {
        return isOn(ENABLE_EXPLORE_MENU);
    }

    @Override
    public boolean isChatMenuEnabled() {
        return isOn(ENABLE_CHAT_MENU);
    }

    @Override
    public boolean isLogoutMenuEnabled() {
        return isOn(ENABLE_LOGOUT_MENU);
    }

    @Override
    public boolean isCallMenuEnabled() {
        return isOn(ENABLE_CALL_MENU);
    }

    @Override
    public boolean isFeedbackMenuEnabled() {
        return isOn(ENABLE_FEEDBACK_MENU);
    }

    @Override
    public boolean isGettingHereMenuEnabled() {
        return isOn(ENABLE_GETTING_HERE_MENU);
    }

    @Override
    public boolean isShareMenuEnabled() {
        return isOn(ENABLE_SHARE_MENU);
    }

    @Override
    public boolean isDonateNowMenuEnabled() {
        return isOn(ENABLE_DONATE_NOW_MENU);
    }

    @Override
    public boolean isDisplayFloorMapFirst() {
        return isOn(DISPLAY_FLOOR_MAP_FIRST);
    }

    @Override
    public boolean isAutoPlayNextAudioEnabled() {
        return isOn(TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED);
    }

    @Override
    public boolean isCityGuideMenuEnabled() {
        return isOn(ENABLE_CITY_GUIDE_MENU);
    }

    @Override
    public boolean isDecideTourMenuEnabled() {
        return isOn(ENABLE_DECIDE_TOUR_MENU);
    }

    @Override
    public boolean isDisabledResourcesMenuEnabled() {
        return isOn(ENABLE_DISABLED_RESOURCES_MENU);
    }

    @Override
    public boolean isExtraInfoMenuEnabled() {
        return isOn(ENABLE_EXTRA_INFO_MENU);
    }

    @Override
    public boolean isMapMenuEnabled() {
        // Reads ENABLE_MAPS_MENU, which is a different key from the ENABLE_MAPS_FEATURE key used
        // by isMapsFeatureEnabled further down.
        return isOn(ENABLE_MAPS_MENU);
    }

    @Override
    public boolean isRestaurantsMenuEnabled() {
        return isOn(ENABLE_RESTAURANTS_MENU);
    }

    @Override
    public boolean isSeniorResourcesMenuEnabled() {
        return isOn(ENABLE_SENIOR_RESOURCES_MENU);
    }

    @Override
    public boolean isLandsOnDownloadScreenEnabled() {
        return isOn(IS_LANDS_ON_DOWNLOAD_SCREEN);
    }

    @Override
    public boolean isDirectionsLineFeatureEnabled() {
        // Reads IS_DIRECTION_LINE_ENABLED, stored from the enable_directions_feature resource.
        return isOn(IS_DIRECTION_LINE_ENABLED);
    }

    @Override
    public boolean isKmlLineFeatureEnabled() {
        // Reads ENABLE_KXML_FEATURE, backed by the enable_kxml_directions_feature resource.
        return isOn(ENABLE_KXML_FEATURE);
    }

    @Override
    public boolean isAdsEnabled() {
        return isOn(ENABLE_ADS_FEATURE);
    }

    @Override
    public boolean isRedeemTourEnabled() {
        return isOn(ENABLE_REDEEM_TOUR_FEATURE);
    }

    @Override
    public boolean isMapsFeatureEnabled() {
        return isOn(ENABLE_MAPS_FEATURE);
    }

    @Override
    public boolean isPasswordFeatureEnabled() {
        // Reads ENABLE_PASS_CODE_FEATURE, loaded from the enable_password_feature resource.
        return isOn(ENABLE_PASS_CODE_FEATURE);
    }

    @Override
    public boolean isSetFeatureEnabled() {
        return isOn(ENABLE_SET_FEATURE);
    }

    @Override
    public boolean isOfficeMenuEnabled() {
        // Reads ENABLE_OFFICE_MENU, the last boolean that load stores before the log file name.
        return isOn(ENABLE_OFFICE_MENU);
    }
}
