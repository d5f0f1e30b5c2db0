/*
 * JSON key names for the mansion catalogue and its tours, plus a few fixed values that field
 * contents are compared against. Mansions reads its top-level array under MANSIONS.
 */
package com.belritix.smartmansions.data.json;

public interface MansionConstants {

    String MANSIONS = "mansions";
    String MANSION_NAME = "mansionName";

    String MANSION_IMAGE_NAME = "mansionImage";
    String MANSION_INTRODUCTION = "mansionIntroduction";
    String MANSION_ID = "mansionId";
    String MANSION_LICENCE_STATUS = "mansionLicence";
    String MANSION_LICENCE_FEES_ICON = "mansionLicenceFeeImage";
    /**
     * Unlike its neighbours, this is a field value to compare against, not a key.
     */
    String MANSION_LICENSE_REQUIRED = "Yes";
    String MANSION_LICENCE_SKU_NAME = "mansionSkuName";

    String MANSION_TOUR_PRICE_ICON = "tourLicenceFeeImage";
    String MANSION_TOURS = "tours";
    String MANSION_TOUR_NAME = "tourName";
    String MANSION_TOUR_DESCRIPTION = "tourDescription";
    String MANSION_TOUR_MAIN_TOUR_NAME = "mainTourName";
    String MANSION_TOUR_DISPLAY_NAME = "tourDisplayName";

    String MANSION_TOUR_ICON = "tourIcon";
    String MANSION_TOUR_TYPE = "tourType";
    String MANSION_TOUR_KML_NAME = "kmlName";
    String MANSION_TOUR_SKU_NAME = "tourSkuName";
    String MANSION_TOUR_DATABASE_NAME = "database";
    /**
     * Same text as TOUR_TYPE_DEMO below, so either constant matches the same tour type.
     */
    String MANSION_TOUR_TYPE_DEMO = "demo";
    String TOUR_TYPE_FREE = "free";
    String TOUR_TYPE_PAID = "paid";
    String MANSION_TOUR_DOWNLOAD_PATH = "path";
    String MANSION_TOUR_LANGUAGE_ICON_NAME = "languageIcon";
    String MANSION_TOUR_LANGUAGE_DESCRIPTION = "languageDescription";
    String MANSION_TOUR_LANGUAGE = "language";
    String TOUR_TYPE_DEMO = "demo";
}
