package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store information about a tour. This stores a List of TMansionRoom objects in
 * a tour.
 */
public class TTour implements MansionConstants {

    // Room List.
    private ArrayList<TMansionRoom> mRoomList = null;

    // Description of the tour.
    private String mIntroduction = null;

    // Name of the tour.
    private String mName = null;

    // Display name of the tour.
    private String mDisplayName = null;

    // Map location of the tour.
    private String mMapLocation = null;

    // Language of the tour.
    private String mLanguage = null;

    private String mLanguageDescription;

    private String mLanguageIconName;

    // Icon name of the tour.
    private String mIcon = null;

    // Tour type, e.g. paid or demo
    private String mTourType;

    // Download path for the tour.
    private String mDownloadPath = null;

    // Content location path for the tour.
    private String mContentPath = null;

    // Database name.
    private String mDatabaseName = null;

    // Kml file path.
    private String mKmlPath = null;

    // License fees icon for current tour
    private String mLicenseFeesIcon;

    // Tour Sku name to identify the tour
    private String mTourSkuName;

    // Main tour name, shared by all child tours of the same tour, e.g. full
    // tour EN, full tour FR, upper floor tour EN, etc
    private String mMainTourName;

    // flag to indicate if tours has GoogleMaps features enabled.
    boolean isGoogleMapsTour;

    // True if tour is paid and tour is licensed
    private boolean isLicenceAvailable;

    // Tour Download Flag...
    boolean isDownloading;

    // True if this tour is in auto download queue..
    boolean isAutoDownloadNow = false;

    // Cross points
    private ArrayList<TCrossPoint> mCrossPointList;

    // Number of the current set for the tour.
    private int mOngoingSetValue = DEFAULT_SET_VALUE;

    // Id of the parent mansion
    String mMansionId;
    /**
     * This constant is a compile-time constant, so the field initializer of mOngoingSetValue above
     * can use it before this declaration. A new tour starts at set 1.
     */
    private static final int DEFAULT_SET_VALUE = 1;

    /**
     * Class Constructor
     */
    public TTour() {

    }

    /**
     * Constructor from json.
     */
    public TTour(JSONObject json, String mansionId, String mansionIntro)
            throws JSONException {

        // A missing key yields "", so fields read here are never null after this constructor. An
        // empty tour type, for instance, counts as unlocked and not demo.
        mName = json.has("tourName") ? json.getString("tourName") : "";

        mDisplayName = json.has("tourDisplayName") ? json
                .getString("tourDisplayName") : "";

        mLanguage = json.has("language") ? json
                .getString("language") : "";

        mLanguageDescription = json.has("languageDescription") ? json
                .getString("languageDescription") : "";

        mLanguageIconName = json.has("languageIcon") ? json
                .getString("languageIcon") : "";

        mIcon = json.has("tourIcon") ? json.getString("tourIcon") : "";

        mTourType = json.has("tourType") ? json
                .getString("tourType") : "";

        mDownloadPath = json.has("path") ? json
                .getString("path") : "";

        mDatabaseName = json.has("database") ? json
                .getString("database") : "";

        mTourSkuName = json.has("tourSkuName") ? json
                .getString("tourSkuName") : "";

        mLicenseFeesIcon = json.has("tourLicenceFeeImage") ? json
                .getString("tourLicenceFeeImage") : "";

        mKmlPath = json.has("kmlName") ? json
                .getString("kmlName") : "";

        mMainTourName = json.has("mainTourName") ? json
                .getString("mainTourName") : "";

        mMansionId = mansionId;
        // A tour built from JSON starts as neither downloading nor queued for auto download.
        isDownloading = false;
        isAutoDownloadNow = false;
        // Rooms are not in the tour JSON; they stay null until setRoomList is called.
        mRoomList = null;
        mIntroduction = json.has("tourDescription") ? json
                .getString("tourDescription") : "";
        mMapLocation = null;
        // This default path uses only the tour name. TMansion overwrites it with storage + "/" +
        // mansion id + "/" + name right after construction.
        mContentPath = SmartMansion.getContentStoragePath() + "/" + mName;
    }

    /**
     * Method in the class for getting the room list. Returns the list of rooms
     * of the tour.
     * 
     * @return mRoomList.
     */
    public ArrayList<TMansionRoom> getRoomList() {

        return mRoomList;
    }

    /**
     * Method in the class for setting room list. Sets the list of rooms for
     * the tour.
     * 
     * @param roomList
     *            RoomList.
     */
    public void setRoomList(ArrayList<TMansionRoom> roomList) {

        // The list is kept by reference, and clear() empties it in place. A caller still holding
        // the same list will see it emptied.
        mRoomList = roomList;
    }

    /**
     * Method for getting the description of the tour.
     * 
     * @return mIntroduction Description of the tour.
     */
    public String getIntroduction() {

        return mIntroduction;
    }

    /**
     * Method for getting the name of the tour.
     * 
     * @return mName Name of the tour.
     */
    public String getName() {

        return mName;
    }

    /**
     * Method for getting the display name
     * 
     * @return mDisplayname
     */
    public String getDisplayName() {

        return mDisplayName;
    }

    /**
     * Method for setting the name of the tour.
     * 
     * @param name
     *            Name of the tour.
     */
    public void setName(String name) {

        mName = name;
    }

    /**
     * Method for getting the language of the tour.
     * 
     * @return mLanguge Language of the tour.
     */
    public String getLanguage() {

        return mLanguage;
    }

    public String getLanguageDescription() {
        return mLanguageDescription;
    }

    public String getLanguageIconName() {
        return mLanguageIconName;
    }

    /**
     * Method for setting the language of the tour.
     * 
     * @param language
     *            Language of the tour.
     */
    public void setLanguage(String language) {

        mLanguage = language;
    }

    /**
     * Method for getting the download path of the tour.
     * 
     * @return mDownloadPath Download path of the tour.
     */
    public String getDownloadPath() {

        return mDownloadPath;
    }

    /**
     * Method for getting the content location path of the tour.
     * 
     * @return mContentPath Content location path of the tour.
     */
    public String getContentPath() {

        return mContentPath;
    }

    /**
     * Method for setting the content location path of the tour.
     * 
     * @param contentPath
     *            Content location path of the tour.
     */
    public void setContentPath(String contentPath) {

        // getKmlFilePath is built from this value, so it changes the KML location as well.
        mContentPath = contentPath;
    }

    /**
     * Method for getting the database name for the tour.
     * 
     * @return mDatabaseName Database name for the tour.
     */
    public String getDatabaseName() {

        return mDatabaseName;
    }

    /**
     * Method for getting the icon for the tour.
     * 
     * @return mIcon Icon for the tour.
     */
    public String getIcon() {

        return mIcon;
    }

    /**
     * Method for setting the icon for the tour.
     * 
     * @param icon
     *            Icon for the tour.
     */
    public void setIcon(String icon) {

        mIcon = icon;
    }

    /**
     * Method for checking whether Google Maps are enabled for the tour
     */
    public boolean isGoogleMapEnabled() {

        return this.isGoogleMapsTour;

    }

    /**
     * Method for setting the Google Maps flag for the tour
     * 
     * @param value
     */
    public void setGoogleMapEnabled(boolean value) {

        this.isGoogleMapsTour = value;
    }

    /**
     * Retrieves the tour license sku name (the name to identify the tour)
     */
    public String getTourSkuName() {
        return mTourSkuName;
    }

    /**
     * Retrieves the license fees icon identifier for this tour
     */
    public String getLicenseFeesIcon() {
        return mLicenseFeesIcon;

    }

    /**
     * Set the license status to available
     * 
     * @param status
     */
    public void setLicenseAvailable(boolean status) {
        isLicenceAvailable = status;
    }

    /**
     * Returns the tour licence status
     */
    public boolean isLicenceAvailable() {
        // NB.: if tour has no specified tour type, it will be treated as being
        // unlocked
        return ((!TextUtils.equals(mTourType, "paid")) || (isLicenceAvailable));
    }

    /**
     * Retrieve the tour type
     * 
     * @return
     *         </br> mTourType tour type.
     */
    public String getTourType() {
        return mTourType;
    }

    /**
     * Method for setting the cross point list of the tour.
     * 
     * @param crossPointList
     *            Cross point list of the tour.
     */
    public void setCrossPointList(ArrayList<TCrossPoint> crossPointList) {

        mCrossPointList = crossPointList;
    }

    /**
     * Method for getting the cross point list of the tour.
     * 
     * @return mCrossPointList
     *            Cross point list of the tour.
     */
    public ArrayList<TCrossPoint> getCrossPointList() {

        return mCrossPointList;
    }

    /**
     * Method for setting the ongoing set value of the current tour.
     * 
     * @param ongoingSetValue
     *            Set the value to specified value.
     */
    public void setOngoingSetValue(int ongoingSetValue) {

        // The value is stored as given; any int is accepted.
        mOngoingSetValue = ongoingSetValue;
    }

    /**
     * Method for resetting the ongoing set value of the current tour to the
     * default value.
     */
    public void resetOngoingSetValue() {
        // Returns the tour to set 1, the same value a new tour starts with.
        mOngoingSetValue = DEFAULT_SET_VALUE;
    }

    /**
     * Method for getting the ongoing set value of the current tour.
     * 
     * @return the current set value.
     */
    public int getOngoingSetValue() {

        return mOngoingSetValue;

    }

    /**
     * Relates to the parent main tour name, i.e. tours with the same main tour
     * name imply that they refer to the same tour but in different languages
     * and/or restrictions, e.g. full tour EN, upper floors tour FR, etc
     */
    public String getMainTourName() {
        return mMainTourName;
    }

    /**
     * Gets the kml file path
     * 
     * @return the file name with the full path or null if no KML filename is
     *         specified
     */
    public String getKmlFilePath() {
        // The KML path is built from the current content path, so it reflects any later
        // setContentPath. For example, content path "/sd/c/m1/full" and kml name "map.kml" give
        // "/sd/c/m1/full/map.kml". A null or empty kml name gives null.
        if (!TextUtils.isEmpty(mKmlPath)) {
            return (mContentPath + "/" + mKmlPath);
        }
        return null;
    }

    /**
     * Gets the mansionId this tour belongs to
     */
    public String getMansionId() {
        return mMansionId;
    }

    /**
     * Returns whether this tour is currently downloading.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Returns the demo status for this tour
     */
    public boolean isDemoTour() {
        // Exact, case-sensitive match: "Demo" is not a demo here, though TMansion.getDemoTour
        // would return it.
        return TextUtils.equals(this.mTourType, "demo");
    }

    /**
     * Sets whether this tour is currently downloading.
     * 
     * @param isDownloading
     *            is this tour downloading.
     */
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    /**
     * Method for setting this tour is in auto download or not.
     * 
     * @param flag
     *            true if tour is in auto download mode.
     */
    public void setAutoDownloadNow(boolean flag) {

        isAutoDownloadNow = flag;
    }

    /**
     * Method for getting this tour is in auto download or not.
     * 
     * @return boolean true if tour is in auto download mode.
     */
    public boolean isAutoDownloadNow() {
        return isAutoDownloadNow;
    }

    /**
     * Return a JSON representation of the tour object
     */
    public JSONObject asJson() throws JSONException {
        // Only these eight fields are written. A tour rebuilt from this JSON gets "" for its
        // description, language description, language icon, SKU, licence icon and main tour name.
        JSONObject json = new JSONObject();
        json.put("tourName", mName);
        json.put("tourDisplayName", mDisplayName);
        json.put("language", mLanguage);
        json.put("tourIcon", mIcon);
        json.put("tourType", mTourType);
        json.put("path", mDownloadPath);
        json.put("database", mDatabaseName);
        json.put("kmlName", mKmlPath);

        return json;
    }

    public void clear() {
        // Rooms are cleared before the list is dropped, so room objects shared elsewhere are
        // emptied too. Null entries are skipped.
        if (mRoomList != null) {
            for (TMansionRoom room : mRoomList) {
                if (room != null) {
                    room.clear();
                }
            }
            mRoomList.clear();
            mRoomList = null;
        }

        mIntroduction = null;

        mName = null;

        mDisplayName = null;

        mMapLocation = null;

        mLanguage = null;

        mTourType = null;

        mDownloadPath = null;

        mContentPath = null;

        // Icon, database name, SKU, mansion id, set value and the status flags are left as they
        // are.
        mKmlPath = null;

    }

}
