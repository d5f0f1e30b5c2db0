// Stand-in for Google Play services' GeofencingEvent: reads a geofence transition sent by the GeofencingApi.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "geofence_transition";
    static final String EXTRA_REQUEST_IDS = "geofence_request_ids";
    static final String EXTRA_ERROR_CODE = "geofence_error_code";
    /** The GPS provider was switched off, so geofences cannot be watched. */
    static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                mGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    /**
     * The event an intent from the GeofencingApi carries, or null for any other intent.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return mErrorCode != 0;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * The geofences the transition is for; each carries only its request id.
     */
    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }
}
