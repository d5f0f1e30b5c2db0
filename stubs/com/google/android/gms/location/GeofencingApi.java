// Stand-in for Google Play services' legacy GeofencingApi: watches Android's GPS provider and sends a geofence's PendingIntent on its transitions.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registering and removing always succeed. While geofences are registered, every GPS fix is
 * tested against them, and each transition a geofence asked for is sent through its
 * PendingIntent for {@link GeofencingEvent#fromIntent}; the GPS provider being switched off is
 * sent as an error event.
 */
public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private final Map<String, CircularGeofence> mGeofences = new HashMap<>();
    private Context mContext;
    private LocationManager mLocationManager;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkTransitions(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Set<PendingIntent> pendingIntents = new HashSet<>();
            for (CircularGeofence geofence : mGeofences.values()) {
                pendingIntents.add(geofence.mPendingIntent);
            }
            for (PendingIntent pendingIntent : pendingIntents) {
                send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE,
                        GeofencingEvent.GEOFENCE_NOT_AVAILABLE));
            }
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        Context context = client.getContext().getApplicationContext();
        if (context != mContext) {
            // Geofences belong to the application that registered them.
            stopWatching();
            mContext = context;
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only GPS provider fixes, requested about once a second, drive the geofences here,
            // whereas Play services watches geofences through its own location sources.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mListener,
                    Looper.getMainLooper());
        }
        for (Geofence geofence : request.mGeofences) {
            CircularGeofence circle = (CircularGeofence) geofence;
            circle.mPendingIntent = pendingIntent;
            circle.mInitialTrigger = request.mInitialTrigger;
            circle.mInside = null;
            mGeofences.put(circle.getRequestId(), circle);
        }
        Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            checkTransitions(last);
        }
        // Registering always reports success here, while Play services answers with a failure
        // status, for example when an app registers more than 100 geofences.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        mGeofences.keySet().removeAll(requestIds);
        if (mGeofences.isEmpty()) {
            stopWatching();
        }
        return new PendingResult<>(new Status(0));
    }

    private void stopWatching() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mListener);
        }
        mGeofences.clear();
        mContext = null;
        mLocationManager = null;
    }

    private void checkTransitions(Location location) {
        float[] distance = new float[1];
        for (CircularGeofence geofence : new ArrayList<>(mGeofences.values())) {
            if (geofence.mExpiresAt >= 0 && SystemClock.elapsedRealtime() > geofence.mExpiresAt) {
                mGeofences.remove(geofence.getRequestId());
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.mLatitude, geofence.mLongitude, distance);
            // Play services also honours INITIAL_TRIGGER_EXIT, reporting an exit when the device
            // is already outside at registration; this stub never reports one on the first fix.
            boolean inside = distance[0] <= geofence.mRadius;
            // The first fix reports only an enter, and only when the request asked for it.
            boolean changed = geofence.mInside == null
                    ? inside && (geofence.mInitialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                    : inside != geofence.mInside;
            geofence.mInside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (changed && (geofence.mTransitionTypes & transition) != 0) {
                send(geofence.mPendingIntent, new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                                new ArrayList<>(Collections.singletonList(geofence.getRequestId()))));
            }
        }
    }

    private void send(PendingIntent pendingIntent, Intent event) {
        try {
            pendingIntent.send(mContext, 0, event);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Geofence PendingIntent cancelled", e);
        }
    }
}
