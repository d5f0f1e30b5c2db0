package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an instance of a mansion, which has an id, name, etc.
 * 
 */
public class TMansion implements MansionConstants {

    private static String LOG_TAG = "TMansion";

    private String mName;

    private String mImageId;

    private String mIntroduction;

    private String mMansionId;

    private Map<String, TTour> mTourMap;

    private String mLicenseRequired;

    private boolean mLicenseStatus;

    private String mLicenseFeesIconId;

    private String mMansionSkuName;

    public TMansion() {
    }

    public TMansion(String mansionId, Map<String, TTour> tourMap, String imageId, String intro,
            String name) {
        mTourMap = tourMap;
        mImageId = imageId;
        mIntroduction = intro;
        mName = name;
        mMansionId = mansionId;
    }

    /**
     * Constructor used to build TMansion object from json.
     */
    public TMansion(JSONObject json) throws JSONException {

        // A missing key yields "" rather than null, so the string getters return a non-null value
        // for fields read here.
        mMansionId = json.has("mansionId") ? json.getString("mansionId") : "";

        mImageId = json.has("mansionImage") ? json.getString("mansionImage") : "";

        mName = json.has("mansionName") ? json.getString("mansionName") : "";

        mIntroduction = json.has("mansionIntroduction") ? json
                .getString("mansionIntroduction") : "";

        mLicenseRequired = json.has("mansionLicence") ? json.getString("mansionLicence")
                : "";

        // Purchase state is never read from JSON; it stays false until setLicensePurchasedStatus
        // is called.
        mLicenseStatus = false;

        mLicenseFeesIconId = json.has("mansionLicenceFeeImage") ? json
                .getString("mansionLicenceFeeImage") : "";

        mMansionSkuName = json.has("mansionSkuName") ? json.getString("mansionSkuName")
                : "";

        if (json.has("tours")) {
            // LinkedHashMap keeps tours in the order of the JSON array. getDemoTour and the
            // language lists depend on that order.
            mTourMap = new LinkedHashMap<String, TTour>();
            JSONArray array = json.getJSONArray("tours");
            for (int i = 0; i < array.length(); i++) {
                TTour tour = new TTour(array.getJSONObject(i), mMansionId, mIntroduction);
                // Replaces the path the TTour constructor set (storage + "/" + tour name) with one
                // that includes the mansion id. This keeps same-named tours of different mansions
                // in separate folders. For example, storage "/sd/c", mansion "m1" and tour "full"
                // give "/sd/c/m1/full".
                tour.setContentPath(SmartMansion.getContentStoragePath() + "/" + mMansionId + "/"
                        + tour.getName());
                // Tours are keyed by name, so a later tour with the same name replaces the earlier
                // one. It keeps the earlier one's position in iteration order.
                mTourMap.put(tour.getName(), tour);
            }
        } else {
            // With no "tours" key the map is null; the lookup and list methods below treat null
            // like an empty map.
            mTourMap = null;
        }
    }

    public Map<String, TTour> getTourMap() {
        return mTourMap;
    }

    public String getImageId() {
        return mImageId;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getMansionId() {
        return mMansionId;
    }

    public void setMansionId(String id) {
        this.mMansionId = id;
    }

    /**
     * Accessor method to check if the indicated mansion needs licensing
     * purchase
     * 
     * @return true if license purchase is required
     */
    public boolean isLicenseRequired() {
        // Only "Yes" in any case counts. A missing key ("") or any other value means no licence is
        // needed.
        return "Yes".equalsIgnoreCase(mLicenseRequired);
    }

    /**
     * Sets the current license status for this mansion
     * 
     * @param value
     *            true if the license is purchased
     */
    public void setLicensePurchasedStatus(boolean value) {
        mLicenseStatus = value;
    }

    /**
     * Accessor method to check if the license for this mansion is already
     * purchased
     * 
     * @return true if license is already purchased
     */
    public boolean isLicenseAlreadyPurchased() {
        return mLicenseStatus;
    }

    /**
     * Accessor method to retrieve the icon for the license fees
     * 
     * @return the icon ID for the license fees
     */
    public String getLicenseFeesIconId() {
        return mLicenseFeesIconId;
    }

    /**
     * Gets the mansion product SKU name
     */
    public String getMansionSkuName() {
        return mMansionSkuName;
    }

    /**
     * Standard way to find a tour object based on the name. If not found will
     * return a null tour object
     * 
     * @param tourName
     * @return the instance of the tour object or null if does not exist
     */
    public TTour findTourByName(String tourName) {

        if (mTourMap == null || mTourMap.isEmpty()) {
            return null;
        }

        // Returns null both when there are no tours and when the name is unknown.
        return (mTourMap.containsKey(tourName) ? mTourMap.get(tourName) : null);
    }

    /**
     * Helper function to find if a mansion has a demo tour. If not will return
     * null
     * 
     * @return the demo tour object or null
     */
    public TTour getDemoTour() {
        if (mTourMap == null || mTourMap.isEmpty()) {
            return null;
        }

        for (TTour aTour : mTourMap.values()) {
            // Takes the first tour in map order whose type is "demo", ignoring case.
            // TTour.isDemoTour, by contrast, compares case-sensitively.
            if ("demo".equalsIgnoreCase(aTour.getTourType())) {
                return aTour;
            }
        }

        return null;
    }

    /**
     * Return a JSON representation of the mansion object
     * 
     * @throws JSONException
     */
    public JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mansionId", mMansionId);
        json.put("mansionImage", mImageId);
        json.put("mansionName", mName);
        json.put("mansionIntroduction", mIntroduction);
        json.put("Yes", mLicenseRequired);
        json.put("mansionLicenceFeeImage", mLicenseFeesIconId);
        json.put("mansionSkuName", mMansionSkuName);

        // Tours are written in map order, which is the order they were read; no map gives an empty
        // array.
        JSONArray array = new JSONArray();
        if (mTourMap != null) {
            for (TTour tour : mTourMap.values()) {
                array.put(tour.asJson());
            }
        }

        json.put("tours", array);

        return json;
    }

    /**
     * Returns the list of tours defined in this mansion, or null if there are
     * none.
     */
    public List<TTour> getTourList() {
        // Returns null rather than an empty list when there are no tours. The returned list is a
        // new one, so changing it leaves the map untouched.
        if (mTourMap == null || mTourMap.isEmpty()) {
            return null;
        }
        List<TTour> list = new ArrayList<TTour>(mTourMap.size());
        list.addAll(mTourMap.values());

        return list;
    }

    /**
     * Retrieves one tour for each language change in the tour order of this
     * mansion. Can use this list to see how many languages are supported by
     * this mansion
     */
    public List<TTour> getTourLanguageList() {
        // A tour is skipped only when its language equals the one just added, so this gives one
        // entry per language only when tours are grouped by language. For example, EN, EN, FR, EN
        // gives EN, FR, EN. Tours with an empty language are skipped and do not reset the
        // comparison.
        List<TTour> list = new ArrayList<TTour>();
        if (mTourMap == null || mTourMap.isEmpty()) {
            return list;
        }
        String lastLanguage = "";
        for (TTour tour : mTourMap.values()) {
            if (TextUtils.isEmpty(tour.getLanguage())) {
                continue;
            }
            if (TextUtils.equals(tour.getLanguage(), lastLanguage)) {
                continue;
            }
            lastLanguage = tour.getLanguage();
            list.add(tour);
        }

        return list;
    }

    /**
     * Retrieves all tours for the specified language
     * 
     * @param language
     */
    public List<TTour> findToursByLanguage(String language) {
        // Matching uses TextUtils.equals, so a null language matches only tours whose language is
        // null. A tour read from JSON has "" when no language is given.
        List<TTour> list = new ArrayList<TTour>();
        if (mTourMap == null || mTourMap.isEmpty()) {
            return list;
        }

        for (TTour tour : mTourMap.values()) {
            if (TextUtils.equals(language, tour.getLanguage())) {
                list.add(tour);
            }
        }

        return list;
    }

    /**
     * Retrieves all languages supported for this mansion. Can use this list to
     * see how many languages are supported by this mansion
     */
    public List<String> getTourLanguagesList() {
        // Same grouping rule as getTourLanguageList, returning the language strings. For example,
        // EN, "", EN, FR gives EN, FR.
        List<String> list = new ArrayList<String>();
        if (mTourMap == null || mTourMap.isEmpty()) {
            return list;
        }
        String lastLanguage = "";
        for (TTour tour : mTourMap.values()) {
            if (TextUtils.isEmpty(tour.getLanguage())) {
                continue;
            }
            if (TextUtils.equals(tour.getLanguage(), lastLanguage)) {
                continue;
            }
            lastLanguage = tour.getLanguage();
            list.add(lastLanguage);
        }

        return list;
    }

    public TTour getTourByName(String tourName) {
        if (mTourMap == null || mTourMap.isEmpty()) {
            return null;
        }
        // Same result as findTourByName: null for no tours or an unknown name.
        return mTourMap.get(tourName);
    }

}
