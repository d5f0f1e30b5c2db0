/*
 * Holds the app's tour content in memory and builds it at startup: onCreate sets the external
 * storage path and logging, then InitTask loads fonts, analytics and an asset helper in the
 * background and, depending on the ride feature flag, either restores a ride user from preferences
 * or loads the mansion list. Each tour or ride then opens its own database through
 * MansionsDataProvider, and its rows become room, substop and cross-point objects read through
 * getStringByColumnName. The storage path is static and shared with other classes, while mansion
 * and user data live in instance fields read by the getters. updateMansionData can be called again
 * later to rebuild the room lists.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.json.MansionAppDataProvider;
import com.belritix.smartmansions.data.json.Mansions;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.database.MansionsDataProvider;
import com.belritix.smartmansions.database.MansionsDataProviderTable;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsConfiguration;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsImplementation;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceManager;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartMansion {
    /**
     * Static so TourUnzipManager can read it through getContentStoragePath; null until onCreate
     * runs.
     */
    protected static String mContentStoragePath;
    private static String LOG_TAG = "SmartMansion";
    private static final String SUBSTOPS_TEXT = "SubStops";
    /**
     * Splits the substops column, e.g. "3,5".
     */
    private static final String SUBSTOP_SEPERATOR = ",";
    /**
     * Result codes the unzip service reports; TourUnzipManager switches on these values.
     */
    public static final int RESULT_OK = 0;
    protected static final int RESULT_ERROR = -1;
    public static final String MARKER_IMAGE_PATH = "MarkerImages";
    public static final String PATH_SEPERATOR = "/";
    private InstrumentationManager mInstrumentationManager;
    /**
     * Set in onCreate and used to read resources and open databases, so onCreate must run before
     * the loaders.
     */
    private Application mApp;
    // Set to true once the initialization task has finished
    private boolean isAppInitialized;
    /**
     * Asset helper bound to the storage path; null until InitTask builds it, and populateTourData
     * treats null as no map support.
     */
    private AssetManagerUtil utils;
    /**
     * Ride-mode data, restored from preferences by initRideUserData or set from outside.
     */
    private TUser user;
    /**
     * Mansion-mode data from MansionAppDataProvider; stays null in ride mode or when loading
     * returns null, and the getters dereference it.
     */
    private Mansions mansions;
    private MansionAppDataProvider mAppDataProvider;

    /**
     * Called by {@link SmartMansionApplication} during its own onCreate(). This initialize all required data
     */
    public void onCreate(Application app) {
        // Everything after this returns at once because the data loading runs in InitTask, so
        // callers should check isAppInitialized before reading mansions or user.
        this.mApp = app;
        /** Content Storage Path for Smart Mansion App */
        mContentStoragePath = Environment.getExternalStorageDirectory().toString()
                + "/Android/Data/" + mApp.getPackageName();

        /** Initializing a FileLog with a log file name
         * Creates the log file and write logs into the file if AppConfig.FILE_DEBUG is true.
         */
        if (AppConfig.FILE_DEBUG)
            FileLog.open(mContentStoragePath + mApp.getResources().getString(R.string.log_file_name),
                    Log.VERBOSE, 5000000);
        else
            FileLog.createDirectory(mContentStoragePath);

        /** Executing async task to initialize all the required data.*/
        new InitTask().execute();
    }

    /**
     * @param cursor        Cursor Object
     * @param mManifestPath Content path of the tour
     * @param dataProvider  Data provider of the tour database
     * @return Populated Room Object
     * @brief Method to populate the Room object data
     */
    private TMansionRoom populateRoomData(Cursor cursor, String mManifestPath,
                                          MansionsDataProvider dataProvider) {

        String mFloorName;
        String mFloorNumber;
        String mRoomNumber;
        String mImagePath;
        String mAudioPath;
        String mMapPath;
        String mRoomTitle;
        String mTranscript;
        String mSubstopText;
        String mRoomLatitude;
        String mRoomLongitude;
        String mRoomMarkerPath;
        String mRoomMarkerRadius;
        String mRoomSetValue;
        String mRoomAutoplay;
        String mRoomStopAvailableStatus;
        String mMultiPlay;

        // Reads one row at the cursor's current position without moving it; columns missing from
        // the database come back as "" from getStringByColumnName, and media paths are resolved
        // relative to the tour's folders.
        TMansionRoom mMansionRoom = new TMansionRoom();
        mRoomNumber = getStringByColumnName(cursor, "roomnumber");
        mMansionRoom.setRoomNumber(mRoomNumber);
        mFloorName = getStringByColumnName(cursor, "floorname");

        mMansionRoom.setFloorName(mFloorName);
        // Floor folder ending in a slash, e.g. content path "tours/a" and floor "F1" give
        // "tours/a/F1/"; the audio, image and map names are appended to it.
        String mFloorMain = mManifestPath + PATH_SEPERATOR + mFloorName + PATH_SEPERATOR;

        mAudioPath = getStringByColumnName(cursor, "audiopath");
        mAudioPath = ShareUtils.getAudioUrlFromDirectory(mFloorMain + mAudioPath);
        mMansionRoom.setAudioPath(mAudioPath);
        mImagePath = getStringByColumnName(cursor, "imagepath");
        mImagePath = ShareUtils.getImageUrlFromDirectory(mFloorMain + mImagePath);
        mMansionRoom.setImagePath(mImagePath);
        mMapPath = getStringByColumnName(cursor, "map");
        mMapPath = ShareUtils.getImageUrlFromDirectory(mFloorMain + mMapPath);
        mMansionRoom.setMapPath(mMapPath);
        mFloorNumber = getStringByColumnName(cursor, "floornumber");
        mMansionRoom.setFloorNumber(mFloorNumber);
        mTranscript = getStringByColumnName(cursor, "transcript");
        mMansionRoom.setTranscript(mTranscript);
        mRoomTitle = getStringByColumnName(cursor, "stopname");
        mMansionRoom.setRoomTitle(mRoomTitle);
        // If reading or storing fails, the more-button label from resources is stored instead.
        try {
            mSubstopText = getStringByColumnName(cursor, "substoptext");
            mMansionRoom.setSubstopText(mSubstopText);
        } catch (Exception ex) {
            mSubstopText = mApp.getString(R.string.navigation_bar_more_button_text);
            mMansionRoom.setSubstopText(mSubstopText);
        }

        // Checking if new columns exists in data
        try {
            // Each optional column below stores a fallback if its read fails: null for location,
            // marker and autoplay, "Yes" for availability and "" for multiplay.
            mRoomLatitude = getStringByColumnName(cursor, "lat");
            mMansionRoom.setRoomLattitude(mRoomLatitude);
        } catch (Exception ex) {
            mRoomLatitude = null;
            mMansionRoom.setRoomLattitude(mRoomLatitude);
        }

        try {
            mRoomLongitude = getStringByColumnName(cursor, "lon");
            mMansionRoom.setRoomLongitude(mRoomLongitude);
        } catch (Exception ex) {
            mRoomLongitude = null;
            mMansionRoom.setRoomLongitude(mRoomLongitude);
        }

        try {
            mRoomMarkerPath = getStringByColumnName(cursor, "markerImgPath");
            // Unlike the floor media, the marker image is resolved from the tour root, e.g.
            // "tours/a/" plus the column value.
            mRoomMarkerPath = ShareUtils.getImageUrlFromDirectory(mManifestPath + PATH_SEPERATOR + mRoomMarkerPath);
            mMansionRoom.setRoomMarkerPath(mRoomMarkerPath);
        } catch (Exception ex) {
            mRoomMarkerPath = null;
            mMansionRoom.setRoomMarkerPath(mRoomMarkerPath);
        }

        try {
            mRoomMarkerRadius = getStringByColumnName(cursor, "radius");
            mMansionRoom.setRoomMarkerRadius(mRoomMarkerRadius);
        } catch (Exception ex) {
            mRoomMarkerRadius = null;
            mMansionRoom.setRoomMarkerRadius(mRoomMarkerRadius);
        }

        try {
            mRoomAutoplay = getStringByColumnName(cursor, "isAutoPlaying");
            mMansionRoom.setRoomAutoplayFeature(mRoomAutoplay);
        } catch (Exception ex) {
            mRoomAutoplay = null;
            mMansionRoom.setRoomAutoplayFeature(mRoomAutoplay);
        }

        try {
            mRoomStopAvailableStatus = getStringByColumnName(cursor, "available");
            mMansionRoom.setRoomStopAvailableText(mRoomStopAvailableStatus);
        } catch (Exception ex) {
            mRoomStopAvailableStatus = "Yes";
            mMansionRoom.setRoomStopAvailableText(mRoomStopAvailableStatus);
        }

        // Checking the new field in xml for user interruption of different type of stop
        try {
            mMultiPlay = getStringByColumnName(cursor, "multiplay");
            mMansionRoom.setMultiPlay(mMultiPlay);
        } catch (Exception ex) {
            FileLog.d(LOG_TAG, "Multiplay audio column missing in database");
            mMultiPlay = "";
            mMansionRoom.setMultiPlay(mMultiPlay);
        }

        // Checking the new field on secondary set of stops
        try {
            // A missing column yields "", so parseInt throws and the set becomes 0; "2" gives set
            // 2.
            mRoomSetValue = getStringByColumnName(cursor, "Set");
            mMansionRoom.setSetValue(Integer.parseInt(mRoomSetValue));
        } catch (Exception ex) {
            mMansionRoom.setSetValue(0);
        }

        // Comma-separated stop numbers of this room's substops; the list stays null only if this
        // read returns null.
        String mSubstopsNumber = getStringByColumnName(cursor, "substops");
        ArrayList<TMansionSubstop> mTmpSubstopList = null;
        if (mSubstopsNumber != null) {
            mTmpSubstopList = new ArrayList<TMansionSubstop>();
            String[] subStopList = mSubstopsNumber.split(SUBSTOP_SEPERATOR);

            // Example: "3,5" runs two queries, stopnumber=3 then stopnumber=5, appending every
            // matching row in that order.
            for (int counter = 0; counter < subStopList.length; counter++) {
                String mSelection = "stopnumber=?";
                String[] selectionArgs = {subStopList[counter]};
                // Substops come from the same tour database, through the caller's provider, which
                // is still open here.
                Cursor cursorSubstopData = dataProvider.query(MansionsDataProviderTable.
                        MansionSubstopData.CONTENT_URI, null, mSelection, selectionArgs, null);
                if (cursorSubstopData != null) {
                    while (cursorSubstopData.moveToNext()) {
                        // The room number names the substop folder under the floor folder.
                        TMansionSubstop mMansionSubstop = populateSubstopData(cursorSubstopData,
                                mFloorMain, mRoomNumber);
                        mTmpSubstopList.add(mMansionSubstop);
                    }
                    // Each substop cursor is closed before the next query; the outer room cursor
                    // is left to the caller.
                    cursorSubstopData.close();
                }
            }
        }
        mMansionRoom.setSubstops(mTmpSubstopList);
        FileLog.d(LOG_TAG, "Room Details :" + "\n" + mMansionRoom.toString());

        return mMansionRoom;
    }

    /**
     * @param cursor Cursor Object
     * @return Populated Crosspoint object
     * @brief Method to populate the CrossPoint object data
     */
    private TCrossPoint populateCrossPointData(Cursor cursor, String mManifestPath) {

        String mLatitude;
        String mLongitude;
        String mMarkerPath;
        String mMarkerRadius;
        String mFromSet;
        String mToSet;

        // Maps one cross-points row; these columns have no fallback handling, so a missing one is
        // stored as "" from getStringByColumnName.
        TCrossPoint mCrossPoint = new TCrossPoint();
        mLatitude = getStringByColumnName(cursor, "lat");
        mCrossPoint.setLattitude(mLatitude);
        mLongitude = getStringByColumnName(cursor, "lon");
        mCrossPoint.setLongitude(mLongitude);
        mMarkerPath = getStringByColumnName(cursor, "markerImgPath");
        // Marker image resolved from the tour root, as for rooms.
        mMarkerPath = ShareUtils.getImageUrlFromDirectory(mManifestPath + PATH_SEPERATOR + mMarkerPath);
        mCrossPoint.setMarkerPath(mMarkerPath);
        mMarkerRadius = getStringByColumnName(cursor, "radius");
        mCrossPoint.setMarkerRadius(mMarkerRadius);

        //Adding Sub-set values to handle cross stops.
        mFromSet = getStringByColumnName(cursor, "FromSet");
        mCrossPoint.setFromSet(mFromSet);
        mToSet = getStringByColumnName(cursor, "ToSet");
        mCrossPoint.setToSet(mToSet);

        return mCrossPoint;

    }

    /**
     * @param cursorSubstopData Cursor Object
     * @param mFloorPath        Floor path of the parent stop
     * @param mParent           Parent Main Stop
     * @return Populated Substop Object
     * @brief Method to populate the Substop object data
     */
    private TMansionSubstop populateSubstopData(Cursor cursorSubstopData, String mFloorPath,
                                                String mParent) {

        String mAudioPath;
        String mImagePath;
        String mRoomStop;
        String mSubstopNumber;
        String mTranscript;
        String mMainstopText;
        String mStopname;
        TMansionSubstop mMansionSubstop = new TMansionSubstop();
        // mFloorPath is the floor folder ending in "/". Example: "tours/a/F1/" with parent "12"
        // gives "tours/a/F1/12/SubStops/".
        String mSubstopPath = mFloorPath + mParent + PATH_SEPERATOR + SUBSTOPS_TEXT + PATH_SEPERATOR;

        // Audio and image names are appended to the substop folder built above.
        mAudioPath = getStringByColumnName(cursorSubstopData, "audiopath");
        mAudioPath = ShareUtils.getAudioUrlFromDirectory(mSubstopPath + mAudioPath);
        mMansionSubstop.setAudioPath(mAudioPath);
        mImagePath = getStringByColumnName(cursorSubstopData, "imagepath");
        mImagePath = ShareUtils.getImageUrlFromDirectory(mSubstopPath + mImagePath);
        mMansionSubstop.setImagePath(mImagePath);
        mStopname = getStringByColumnName(cursorSubstopData, "stopname");
        mMansionSubstop.setSubstopName(mStopname);
        mRoomStop = getStringByColumnName(cursorSubstopData, "mainstop");
        mMansionSubstop.setRoomStop(mRoomStop);
        mTranscript = getStringByColumnName(cursorSubstopData, "transcript");
        mMansionSubstop.setTranscript(mTranscript);
        mSubstopNumber = getStringByColumnName(cursorSubstopData, "stopnumber");
        mMansionSubstop.setSubstopNumber(mSubstopNumber);
        mMainstopText = getStringByColumnName(cursorSubstopData, "mainstoptext");
        mMansionSubstop.setMainstopText(mMainstopText);
        return mMansionSubstop;
    }

    /**
     * @brief Method to initialize the asset helper with the content storage path
     */
    private void initMansionData() {
        FileLog.d(LOG_TAG, "initMansionData :");
        // Must exist before tour data is populated, since populateTourData checks it to decide map
        // support.
        utils = new AssetManagerUtil(mApp.getApplicationContext());
        utils.setContentStoragePath(mContentStoragePath);
    }

    /**
     * @brief Method to update the tour data
     */
    public void updateMansionData() {
        // Chooses the data set by the same ride flag InitTask used; called by InitTask and again
        // by TourUnzipManager, each time rebuilding room lists and replacing the earlier ones.
        if (mApp.getResources().getBoolean(R.bool.enable_ride_feature)) {
            updateUserData();
        } else {
            // Relies on mansions having been loaded by InitTask.
            for (TMansion m : mansions.getMansionMap().values()) {
                populateMansionData(m);
            }
        }
    }

    /**
     * @param mansion
     * @brief populate the tours of the mansion from their database files
     */
    private void populateMansionData(TMansion mansion) {
        FileLog.d(LOG_TAG, "populateMansionData for :" + mansion.getName() + " from database file");
        // Each tour of the mansion is rebuilt from its own database.
        for (TTour tour : mansion.getTourMap().values()) {
            populateTourData(tour);
        }
    }

    /**
     * Rebuilds one tour: its rooms in sequence order, its map flag and its cross points, all read
     * through one provider opened on the tour's content path and database name.
     */
    private void populateTourData(TTour tour) {
        // get TOUR Specific information
        ArrayList<TMansionRoom> mTmpRoomList = new ArrayList<TMansionRoom>();
        ArrayList<TCrossPoint> mTmpCrossPointList = new ArrayList<TCrossPoint>();
        // populate specific tour room data.
        MansionsDataProvider dataProvider = new MansionsDataProvider(mApp, tour.getContentPath(), tour.getDatabaseName());
        // Rooms are ordered by the sequence column, lowest first.
        String mSortOrder = "sequence" + " " + "ASC";
        Cursor cursor = dataProvider.query(MansionsDataProviderTable.MansionRoomData.CONTENT_URI, null, null, null, mSortOrder);
        // A null cursor leaves an empty room list rather than failing.
        while (cursor != null && cursor.moveToNext()) {
            TMansionRoom mRoomDetails = populateRoomData(cursor, tour.getContentPath(), dataProvider);
            mTmpRoomList.add(mRoomDetails);
        }
        // The ongoing set value is reset before the new room list is installed.
        tour.resetOngoingSetValue();
        tour.setRoomList(mTmpRoomList);

        // Verify the presence of MarkerImages folder to enable the google maps for this tour
        String mMarkerImagePath = tour.getContentPath().concat(PATH_SEPERATOR).concat(MARKER_IMAGE_PATH);
        // Maps are enabled only if the asset helper exists and reports the folder, e.g.
        // "tours/a/MarkerImages".
        if (utils == null) {
            tour.setGoogleMapEnabled(false);
        } else
            tour.setGoogleMapEnabled(utils.exists(mMarkerImagePath));

        // An empty sort order leaves the rows in the order the provider returns them.
        Cursor cursorCrossPoints = dataProvider.query(MansionsDataProviderTable.CrossPointsData.CONTENT_URI, null, null, null, "");
        while (cursorCrossPoints != null && cursorCrossPoints.moveToNext()) {
            TCrossPoint mCrossPoint = populateCrossPointData(cursorCrossPoints, tour.getContentPath());
            mTmpCrossPointList.add(mCrossPoint);
        }
        tour.setCrossPointList(mTmpCrossPointList);
        // The database is closed once both cursors have been fully read; the cursors are closed
        // after it.
        dataProvider.closeDatabase();
        if (cursor != null) {
            cursor.close();
        }
        if (cursorCrossPoints != null) {
            cursorCrossPoints.close();
        }
    }

    /**
     * @brief Returns the internal file system path of the app.
     */
    public static String getContentStoragePath() {
        // Null until onCreate has run.
        return mContentStoragePath;
    }

    /**
     * @param mansionId
     * @return TMansion
     * @brief get TMansion object by using key.
     */
    public TMansion getMansion(String mansionId) {
        FileLog.d(LOG_TAG, "getMansion for id :" + mansionId);
        return mansions.find(mansionId);
    }

    /**
     * @brief get the first TMansion of the mansion map
     */
    public TMansion getDefaultMansion() {
        // Returns the mansion whose id comes first in the key set's iteration order, or null when
        // there are none.
        Set<String> mansionIDs = mansions.getMansionMap().keySet();
        if (!mansionIDs.isEmpty()) {
            String[] mansionIdArray = new String[mansionIDs.size()];
            mansionIDs.toArray(mansionIdArray);
            return mansions.getMansionMap().get(mansionIdArray[0]);
        }

        return null;
    }

    /**
     * @brief get ArrayList of TMansion object representation
     */
    public ArrayList<TMansion> getMansionArray() {
        FileLog.d(LOG_TAG, "getMansion Array");
        // A new list each call, so adding or removing items does not change the mansion map.
        ArrayList<TMansion> mansionArray = new ArrayList<TMansion>();
        for (TMansion mansion : mansions.getMansionMap().values()) {
            mansionArray.add(mansion);
        }
        return mansionArray;
    }

    /**
     * @brief get ArrayList of TTour object representation
     */
    public ArrayList<TTour> getApplicationTours() {
        FileLog.d(LOG_TAG, "getApplicationTours");
        ArrayList<TTour> tourArray = new ArrayList<TTour>();
        // Tours are appended mansion by mansion in the map's value order.
        for (TMansion mansion : mansions.getMansionMap().values()) {
            tourArray.addAll(mansion.getTourList());
        }
        return tourArray;
    }

    /**
     * @param mansionId
     * @param tourName
     * @return TTour
     * @brief get TTour object from TMansion representation inside TMansion object by using key.
     */
    public TTour getMansionTour(String mansionId, String tourName) {
        FileLog.d(LOG_TAG, "getMansionTour " + mansionId + " tourName " + tourName);
        // Null for an unknown mansion id; otherwise the tour lookup is up to getTourByName.
        TMansion mansion = mansions.getMansionMap().get(mansionId);
        if (mansion != null) {
            return mansion.getTourByName(tourName);
        }
        return null;
    }

    /**
     * @brief return `true` after finishes the initialization of the data
     */
    public boolean isAppInitialized() {
        return isAppInitialized;
    }

    /**
     * Initialize the Google Analytics instrumentation.
     */
    private void initInstrumentation() {
        // The manager is created even with no tracker id, so the getter is non-null once this has
        // run; only a non-empty id configures and initialises Google Analytics.
        mInstrumentationManager = new InstrumentationManager(mApp);
        String trackerId = mApp.getResources().getString(R.string.google_analytics_tracker_id);
        if (!TextUtils.isEmpty(trackerId)) {
            GoogleAnalyticsImplementation analyticsImpl = new GoogleAnalyticsImplementation();
            mInstrumentationManager.configure(analyticsImpl);
            mInstrumentationManager.initialise(new GoogleAnalyticsConfiguration(mApp, trackerId), mApp);
        } else {
            Log.d(LOG_TAG, "tracker key is not set");
        }
    }

    /**
     * Null until InitTask's background work has called initInstrumentation.
     */
    public InstrumentationManager getInstrumentationManager() {
        return mInstrumentationManager;
    }

    /**
     * @param cursor
     * @param columnName
     * @return string from cursor in given column name
     * @brief get string by column name
     */
    private String getStringByColumnName(Cursor cursor, String columnName) {
        // Gives "" for a null cursor, an empty column name or a column absent from this database,
        // so older databases read as empty strings instead of failing; e.g. asking for "lat" where
        // it is absent returns "".
        if (cursor != null && !TextUtils.isEmpty(columnName)) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex != -1) {
                return cursor.getString(columnIndex);
            } else {
                return ""; // Column is not available in this database
            }
        }
        return "";
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public TUser getUser() {
        FileLog.d(LOG_TAG, "getUser called");
        return user;
    }

    private void initRideUserData() {
        FileLog.d(LOG_TAG, "initRideUserData :");
        try {
            // An empty or absent stored value starts a fresh TUser; otherwise the stored JSON is
            // parsed and its rides populated at once. On a JSONException the user field keeps its
            // previous value and no rides are populated.
            if (TextUtils.isEmpty(loadTourDataFromPrefs())) {
                user = new TUser();
            } else {
                user = new TUser(new JSONObject(loadTourDataFromPrefs()));
                updateUserData();
            }
        } catch (JSONException exception) {
            FileLog.d(LOG_TAG, "JSON Exception while loading tour data json");
        }
        // Replaces the helper built earlier by initMansionData with one bound to the same path.
        utils = new AssetManagerUtil(mApp.getApplicationContext());
        utils.setContentStoragePath(mContentStoragePath);
    }

    private String loadTourDataFromPrefs() {
        FileLog.d(LOG_TAG, "load tour data saved in preferences ");
        String KEY_MANSION_JSON = "tour_data";
        // Reads the tour_data key from the named preferences file, with null as the default.
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(mApp, "smartmantionsprefsfile");
        return preferencesManager.getString(KEY_MANSION_JSON, null);
    }

    /**
     * @brief Method to update the tour data
     */
    public void updateUserData() {
        // Expects user to be set; a user without a tour map leaves the rides untouched.
        FileLog.d(LOG_TAG, "updateUserData for :" + user.getPasscode() + " from database file");
        if (user.getTourMap() == null) {
            return;
        }
        for (TRide tour : user.getTourMap().values()) {
            populateRideData(tour);
        }
    }

    /**
     * Same room loading as populateTourData, for a ride, without cross points, map detection or
     * set reset.
     */
    private void populateRideData(TRide tour) {
        // get TOUR Specific information
        ArrayList<TMansionRoom> mTmpRoomList = new ArrayList<TMansionRoom>();

        // populate specific tour room data.
        MansionsDataProvider dataProvider = new MansionsDataProvider(mApp, tour.getContentPath(), tour.getDatabaseName());
        String mSortOrder = "sequence" + " " + "ASC";
        Cursor cursor = dataProvider.query(MansionsDataProviderTable.MansionRoomData.CONTENT_URI, null, null, null, mSortOrder);
        while (cursor != null && cursor.moveToNext()) {
            TMansionRoom mRoomDetails = populateRoomData(cursor, tour.getContentPath(), dataProvider);
            mTmpRoomList.add(mRoomDetails);
        }
        tour.setRoomList(mTmpRoomList);

        dataProvider.closeDatabase();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Custom AsyncTask to initialize all the required data:
     * Type Face of the UI components,
     * the Google Analytics instrumentation,
     * and the ride user data or the mansion data, depending on the ride feature.
     */
    public class InitTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the flag reads false while
            // loading.
            isAppInitialized = false;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Order matters: initMansionData builds the asset helper before any tour data is
            // populated, since populateTourData reads it.
            TypefaceManager.initialize(mApp, R.xml.fonts);
            initInstrumentation();

            /** This is for all the Mansion feature apps */
            initMansionData();
            /** This is for all the Ride Feature apps */
            if (mApp.getResources().getBoolean(R.bool.enable_ride_feature)) {
                initRideUserData();
            } else {
                // If loadMansions returns null, mansions stays null and no tour data is populated.
                mAppDataProvider = new MansionAppDataProvider(mApp);
                mansions = mAppDataProvider.loadMansions();
                if (mansions != null) {
                    updateMansionData();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Set on the main thread only after doInBackground returns, which is what
            // isSplashTimeout reports.
            isAppInitialized = true;
        }
    }
}
