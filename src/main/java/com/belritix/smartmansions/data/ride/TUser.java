/*
 * Holds a logged-in ride user: passcode, name, group, tour dates, passcode expiry, distance, hotel
 * PDF link and name, and a map of the user's tours keyed by tour name. The JSON constructor reads
 * each field if present and builds one TRide for each pair of comma-separated tour name and tour
 * URL. asJson writes most of these fields back under the same keys. getHotelPDFPath and
 * findTourByName read the tour map, and clearUser empties the object.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;

import com.belritix.smartmansions.data.TMansion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TUser implements RideUserConstants {

	private static String TAG = TMansion.class.getSimpleName();

	private String mPasscode;
	private String mGroupName;
	private String mStartDate;
	private String mEndDate;
	private String mHotelPDFUrl;
	private String mHotelPDFName;
	private String mUserName;
	private String mExpiryDate;
	private String mTourDistance;
	
	private Map<String,TRide> mTourRideMap = null;

	public TUser() {
        super();
    }

    /**
     * Stores the given map as is. The user name and tour distance stay null with this constructor.
     */
    public TUser(Map<String,TRide> tourList, String passcode , String startDate , String endDate , String expiryDate , String groupName, String pdfDownloadPath, String pdfName) {
        mTourRideMap = tourList;
        mPasscode = passcode;
        mStartDate = startDate;
        mEndDate = endDate;
        mExpiryDate = expiryDate;
        mGroupName = groupName;
        mHotelPDFUrl = pdfDownloadPath;
        mHotelPDFName = pdfName;
        
    }

    /**
     * Every field is optional: a missing key leaves that field as an empty string rather than
     * null.
     */
    public TUser(JSONObject userjsonObj) throws JSONException {
		String passcodeStr = "";
		String usernameStr = "";
        //PDFDetails
		String pdfDownloadPath = "";
		String pdfName = "";
		//Auth Details
		String toursNames = "";
		String toursPath = "";	
		String expiryDateStr = "";	
		String distanceStr = "";	
        //User Details	
        String groupNameStr = "";	
        String startDateStr = "";	
        String endDateStr = "";	
        
        String[] toursNamesArr;
        String[] toursPathArr;
        
        /* get passcode */
	     if (userjsonObj.has(RIDE_AUTH_PASSCODE)) {
	    	 passcodeStr = userjsonObj.getString(RIDE_AUTH_PASSCODE);
        }
    	mPasscode = passcodeStr;
    	
    	/* user name */
	     if (userjsonObj.has(RIDE_AUTH_USERNAME)) {
	    	 usernameStr = userjsonObj.getString(RIDE_AUTH_USERNAME);
        }
    	mUserName = usernameStr;
    	
    	if (userjsonObj.has(RIDE_AUTH_TOUR_DISTANCE)) {
    		distanceStr = userjsonObj.getString(RIDE_AUTH_TOUR_DISTANCE);
        }
	    mTourDistance = distanceStr;
    	
    	/* Expiry date */
	     if (userjsonObj.has(RIDE_AUTH_EXPIRY_DATE)) {
	    	 expiryDateStr = userjsonObj.getString(RIDE_AUTH_EXPIRY_DATE);
        }
	     mExpiryDate = expiryDateStr;
    	
        /* get Ride tour details */
        if (userjsonObj.has(RIDE_TOUR_START_DATE)) {
        	startDateStr = userjsonObj.getString(RIDE_TOUR_START_DATE);
        }
        mStartDate = startDateStr;
        
        /* get ride tour end date */
        if (userjsonObj.has(RIDE_TOUR_END_DATE)) {
        	endDateStr = userjsonObj.getString(RIDE_TOUR_END_DATE);
        }
        mEndDate = endDateStr;
        
        /* get group name */
        if (userjsonObj.has(RIDE_GROUP_NAME)) {
        	groupNameStr = userjsonObj.getString(RIDE_GROUP_NAME);
        }
        mGroupName = groupNameStr;
        
        
        /* get pdf name */
        if (userjsonObj.has(RIDE_PDF_NAME)) {
        	pdfName = userjsonObj.getString(RIDE_PDF_NAME);
        }
        mHotelPDFName = pdfName;
        
        /* get Ride pdf Url */
        if (userjsonObj.has(RIDE_PDF_LINK)) {
        	pdfDownloadPath = userjsonObj.getString(RIDE_PDF_LINK);
        }
        mHotelPDFUrl = pdfDownloadPath;
        
        /* get tour names */
        if (userjsonObj.has(RIDE_TOUR_NAMES)) {
        	toursNames = userjsonObj.getString(RIDE_TOUR_NAMES);
        }
        /* get tour paths */
        if (userjsonObj.has(RIDE_TOUR_URLS)) {
        	toursPath = userjsonObj.getString(RIDE_TOUR_URLS);
        }
        
		/* populate the tour names */
		if(!TextUtils.isEmpty(toursNames)) {
			mTourRideMap = new LinkedHashMap<String, TRide>();

			/* split tour names */
			toursNamesArr = TextUtils.split(toursNames, RIDE_SEPERATOR);
			toursPathArr = TextUtils.split(toursPath, RIDE_SEPERATOR);
			
			TRide ride;
			// Names and URLs are paired by position, up to the shorter list. Names "A,B,C" with
			// URLs "x/a.zip,x/b.zip" give rides A and B, and C is dropped.
			int loopCount = Math.min(toursNamesArr.length, toursPathArr.length);
			for( int i =0;i< loopCount; i++) {
				ride = new TRide(toursNamesArr[i],toursPathArr[i], mHotelPDFName);
				// Each ride gets the hotel PDF name so it can build its own PDF path. A repeated
				// tour name replaces the earlier ride.
				mTourRideMap.put(ride.getName(), ride);
			}
			
		} else {
			// With no tour names the map is null rather than empty, so callers of getTourMap must
			// handle null.
			mTourRideMap = null;
		}
	}
	
	/**
	 * @return the tour map
	 */
	public Map<String,TRide> getTourMap() {
		return mTourRideMap;
	}
	/**
	 * @param tourMap the tour map to set
	 */
	public void setTourMap(Map<String,TRide> tourMap) {
		this.mTourRideMap = tourMap;
	}
	public String getPasscode() {
		return mPasscode;
	}
	public void setPasscode(String passcode) {
		this.mPasscode = passcode;
	}
	
	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}
	public String getStartDate() {
		return mStartDate;
	}
	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}	
	public String getPasscodeExpiryDate() {
		return mExpiryDate;
	}
	public void setPasscodeExpiryDate(String expiryDate) {
		this.mExpiryDate = expiryDate;
	}
	public String getHotelPDFUrl() {
		return mHotelPDFUrl;
	}
	/**
	 * Returns the first non-empty PDF path among the rides, in insertion order. If there is none,
	 * it falls back to the bare PDF name, which is not a path.
	 */
	public String getHotelPDFPath() {
		String pdfPath = null;
		if(mTourRideMap != null && !mTourRideMap.isEmpty()){
			for(TRide ride : mTourRideMap.values()){
				pdfPath = ride.getHotelPdfPath();
				if(!TextUtils.isEmpty(pdfPath)){
					return pdfPath;
				}
			}
		}
		return mHotelPDFName;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public String getTourDistance() {
		return mTourDistance;
	}

	public void setHotelPDFUrl(String hotelPDFUrl) {
		this.mHotelPDFUrl = hotelPDFUrl;
	}
	
	public TRide findTourByName(String tourName) {
        // Returns null when there are no tours or the name is not among them.
        if (mTourRideMap != null && !mTourRideMap.isEmpty()) {
            TRide foundTour = null;
            if (mTourRideMap.containsKey(tourName)) {
            	foundTour = mTourRideMap.get(tourName);
            }
            return foundTour;
        }
        return null;
    }
	
	/*
	 * convert to json
	 */
	public JSONObject asJson() throws JSONException{
		
		// Name and Distance are not written, so a TUser rebuilt from this output has them as empty
		// strings.
		JSONObject userObj = new JSONObject();
		/* put the login details */
		userObj.put(RIDE_AUTH_PASSCODE, mPasscode);
		userObj.put(RIDE_GROUP_NAME, mGroupName);
		userObj.put(RIDE_TOUR_START_DATE, mStartDate);
		userObj.put(RIDE_TOUR_END_DATE,mEndDate);
		userObj.put(RIDE_AUTH_EXPIRY_DATE,mExpiryDate);
		userObj.put(RIDE_PDF_NAME, mHotelPDFName);
		userObj.put(RIDE_PDF_LINK, mHotelPDFUrl);
		// Each name and path is followed by a comma, and the last comma is cut off afterwards.
		// Rides A and B with paths a.zip and b.zip give "A,B" and "a.zip,b.zip".
		StringBuilder rideNames = new StringBuilder();
		StringBuilder ridePaths = new StringBuilder();
		/* collate the ride names and paths */
		for(TRide ride : mTourRideMap.values()) {
			rideNames.append(ride.getName()).append(RIDE_SEPERATOR);
			ridePaths.append(ride.getDownloadPath()).append(RIDE_SEPERATOR);
		}
		userObj.put(RIDE_TOUR_NAMES, rideNames.substring(0,rideNames.lastIndexOf(RIDE_SEPERATOR)));
		userObj.put(RIDE_TOUR_URLS, ridePaths.substring(0,ridePaths.lastIndexOf(RIDE_SEPERATOR)));
		
		return userObj;
	}
	
	/**
	 * Nulls every field except user name and tour distance. The tour map is cleared and nulled
	 * only when it has entries, and the rides in it are not cleared.
	 */
	public void clearUser() {
		/* clean up the variables */
		mPasscode = null;
		mStartDate = null;
		mEndDate = null;
		mExpiryDate = null;
		mGroupName = null;
		mHotelPDFUrl = null;
		mHotelPDFName = null;
		/* clean up the tours */
		if(mTourRideMap != null && !mTourRideMap.isEmpty()) {
			mTourRideMap.clear();
			mTourRideMap = null;
		}
		
	}
	
}
