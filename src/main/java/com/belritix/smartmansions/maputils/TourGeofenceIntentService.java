/*
 * Runs on the IntentService worker thread for each geofence intent. It turns the intent into a
 * GeofencingEvent and writes one log line per triggering geofence, without changing any state.
 */
package com.belritix.smartmansions.maputils;

import android.app.IntentService;
import android.content.Intent;

import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions registered by TourGeofenceController and logs them.
 */
public class TourGeofenceIntentService extends IntentService {

    public static final String TAG = "TourGeofenceIntentService";

    public TourGeofenceIntentService() {
        super(TourGeofenceIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that is not a geofencing event, or that carries an error, is logged and
        // dropped before any geofence is read.
        if (event == null || event.hasError()) {
            FileLog.e(TAG, "Geofencing event without transition");
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            FileLog.d(TAG, "Geofence transition " + event.getGeofenceTransition() + " for " + geofence.getRequestId());
        }
    }
}
