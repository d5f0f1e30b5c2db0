package com.belritix.smartmansions.database;

import android.net.Uri;

/**
 * Content URIs of the tour database tables; MansionsDataProvider maps each one to its table.
 */
public final class MansionsDataProviderTable {
    private static final String CONTENT_BASE = "content://" + MansionsDataProvider.PROVIDER_AUTHORITIES + "/";

    /**
     * Table "Main": the rooms (main stops) of a tour.
     */
    public static final class MansionRoomData {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_BASE + "main");
    }

    /**
     * Table "Substops": the substops of the rooms.
     */
    public static final class MansionSubstopData {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_BASE + "substops");
    }

    /**
     * Table "CrossPoints": the cross points between sets of stops.
     */
    public static final class CrossPointsData {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_BASE + "crosspoints");
    }
}
