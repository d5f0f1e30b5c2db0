/*
 * Key names in the ride user JSON, plus the separators and file extensions that TUser and TRide
 * use to split tour lists and build local file names.
 */
package com.belritix.smartmansions.data.ride;

public interface RideUserConstants {

    String MANSION_USER = "user";

    String RIDE_AUTH_PASSCODE = "Passcode";
    String RIDE_AUTH_USERNAME = "Name";
    String RIDE_AUTH_EXPIRY_DATE = "Expiry_Date";
    String RIDE_AUTH_TOUR_DISTANCE = "Distance";
    
    String RIDE_GROUP_NAME = "Group_Name";
    String RIDE_TOUR_START_DATE = "Tour_Start_Date";
    String RIDE_TOUR_END_DATE = "Tour_End_Date";
    String RIDE_PDF_NAME = "Hotel_PDF";
    String RIDE_PDF_LINK = "PDF_link";
    String RIDE_TOUR_NAMES = "Tour_Name";
    String RIDE_TOUR_URLS = "Tour_URL";
    
    /**
     * Tour names and tour URLs arrive as single strings joined by this comma and are split on it.
     */
    String RIDE_SEPERATOR = ",";
    String RIDE_ZIP_NAME_SEPERATOR = "/";
    String DOT_SEPERATOR = ".";
    String DATABASE_EXTENSION = ".sqlite";
    String KML_EXTENSION = ".kml";
}
