package com.belritix.smartmansions.service;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared LocationCallback. It requests a high-accuracy fix every second and checks the nearest
 * stop and the nearest cross point against their marker radius. Hits go only to the last added
 * listener.
 */
public class TourGeofenceTracker extends LocationCallback {

    public static final String TAG = "TourGeofenceTracker -";
    private static TourGeofenceTracker INSTANCE;
    protected Location mCurrentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private ArrayList<TMansionRoom> mStopsToMonitor = null;
    private ArrayList<TCrossPoint> mCrossPointsToMonitor = null;
    private ArrayList<GeofenceTrackerListner> listners = null;
    /**
     * -1 means nothing reported yet. The current time minus -1 always passes the 5-second test.
     */
    private long mLastCheckIn = -1;
    private long mLastCrossPointCheckIn = -1;
    private int mLastMarkerPosition = -1;
    private int mLastCrossPointMarkerPosition = -1;

    /**
     * Tracks the status of the location updates request. Set when updates are started and
     * cleared when they are stopped or the permission is missing.
     */
    private boolean mRequestingLocationUpdates = false;

    /**
     * Represents a geographical location.
     */
    protected Location mLastLocation;

    /**
     * Lazily creates the shared instance. init must be called before anything else, because the
     * location client and the listener list are set up there.
     */
    public static TourGeofenceTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TourGeofenceTracker();
        }
        return INSTANCE;
    }

    /**
     * Only drops the reference. Call onDestroy first, or the fused client keeps calling the old
     * instance.
     */
    public static void onDistroyInstance() {
        INSTANCE = null;
    }

    protected Activity mContext;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;


    /**
     * mContext must be set before onCreate, since both location clients are built from it. The
     * listener list is replaced, so listeners added earlier are dropped. Updates may start
     * asynchronously once the settings check succeeds.
     */
    public void init(Activity context, ArrayList<TMansionRoom> stopsToMonitor, ArrayList<TCrossPoint> crossPointsToMonitor) {
        this.mContext = context;
        this.mStopsToMonitor = stopsToMonitor;
        this.mCrossPointsToMonitor = crossPointsToMonitor;
        this.listners = new ArrayList<>();
        onCreate();
    }

    /**
     * Ignored before init or after onDestroy. The same listener can be added twice.
     */
    public void addListner(GeofenceTrackerListner listner) {
        if (listners != null) {
            listners.add(listner);
        }
    }

    /**
     * Removes only the first occurrence.
     */
    public void removeListner(GeofenceTrackerListner listner) {
        if (listners != null) {
            if (listners.contains(listner)) {
                listners.remove(listner);
            }
        }
    }

    /**
     * Order matters: the settings request adds mLocationRequest, so the request must exist before
     * it is built.
     */
    public void onCreate() {
        buildFusedLocationProvider();
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    /**
     * The guard stops the same callback from being registered twice.
     */
    public void onStart() {
        if (!mRequestingLocationUpdates)
            startLocationUpdates();
    }

    /**
     * Updates are stopped before the lists are cleared. Afterwards getNearestRoom and
     * getNearestCrossPoint return null and no listener is notified.
     */
    public void onDestroy() {

        if (mFusedLocationClient != null) {
            stopLocationUpdates();
        }
        if (mStopsToMonitor != null) {
            mStopsToMonitor = null;
        }
        if (mCrossPointsToMonitor != null) {
            mCrossPointsToMonitor = null;
        }

        if (listners != null) {
            listners.clear();
            listners = null;
        }
    }

    protected synchronized void buildFusedLocationProvider() {
        FileLog.d(TAG, "Building FusedLocationProvider");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    /**
     * Sets up the location request with a one second update interval, a half second fastest
     * interval and high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        checkLocationSettings(builder);
    }

    /**
     * Checks if the device's location settings are adequate for the app's needs using the
     * {@link SettingsClient}, with the results delivered through a {@link Task}.
     */
    protected void checkLocationSettings(LocationSettingsRequest.Builder builder) {
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task =
                client.checkLocationSettings(builder.build());

        // The activity-scoped listeners are removed when the activity stops, so a result arriving
        // after that is not handled here.
        task.addOnSuccessListener(mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                FileLog.d(TAG, "All location settings are satisfied." + locationSettingsResponse);
                if (!mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        });

        task.addOnFailureListener(mContext, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                // Non-resolvable failures and other status codes are only ignored, and updates are
                // not started by this path.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    int statusCode = ((ResolvableApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            FileLog.d(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // The user's choice is delivered to the activity's
                                // onActivityResult with request code REQUEST_CHECK_SETTINGS (1).
                                rae.startResolutionForResult(mContext, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                            } catch (ClassCastException cce) {
                                FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            FileLog.d(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Removes location updates from the fused location provider.
     */
    protected void stopLocationUpdates() {
        FileLog.d(TAG, "stopLocationUpdates");
        // Clearing the flag lets onStart or a later settings success request updates again.
        mFusedLocationClient.removeLocationUpdates(this);
        mRequestingLocationUpdates = false;
    }

    public void checkInArea(LatLng carPosition, TMansionRoom tmpStop) {

        int pos = -1;
        // Matching uses equals and takes the first match. pos stays -1 when the stop is not
        // monitored.
        if (mStopsToMonitor != null && mStopsToMonitor.contains(tmpStop)) {
            pos = mStopsToMonitor.indexOf(tmpStop);
            tmpStop = mStopsToMonitor.get(pos);
        }
        // Coordinates are strings. Malformed text throws NumberFormatException and null throws
        // NullPointerException, either one out of onLocationResult.
        LatLng stopLoc = new LatLng(
                Double.parseDouble(tmpStop.getRoomLattitude()),
                Double.parseDouble(tmpStop.getRoomLongitude()));

        double distance = SphericalUtil.computeDistanceBetween(carPosition, stopLoc);
        // Report a stop only after 5 seconds since the last check-in and only when it differs from the last one
        boolean timeCondition = System.currentTimeMillis() - mLastCheckIn >= 5 * (1000) && mLastMarkerPosition != pos;
        // Strictly less than the radius, so a fix exactly on the boundary does not count.
        if (distance < Double.parseDouble(tmpStop.getRoomMarkerRadius()) && timeCondition) {
            FileLog.d(TAG, "Inside check in area");
            if (listners != null && !listners.isEmpty()) {
                // The timestamps are set only when a listener exists, so with no listener the stop
                // stays eligible.
                mLastCheckIn = System.currentTimeMillis();
                mLastMarkerPosition = pos;
                listners.get(listners.size() - 1).onGeofenceReached(pos);
            }

        }

    }


    public void checkInAreaForCrosspoint(LatLng carPosition, TCrossPoint tmpCrossPoint) {
        FileLog.d(TAG, "checkInAreaForCrosspoint called");
        int pos = -1;
        if (mCrossPointsToMonitor != null && mCrossPointsToMonitor.contains(tmpCrossPoint)) {
            pos = mCrossPointsToMonitor.indexOf(tmpCrossPoint);
            tmpCrossPoint = mCrossPointsToMonitor.get(pos);
        }
        LatLng crossPointLoc = new LatLng(Double.parseDouble(tmpCrossPoint.getLattitude()),
                Double.parseDouble(tmpCrossPoint.getLongitude()));

        double distance = SphericalUtil.computeDistanceBetween(carPosition, crossPointLoc);
        // Report a cross point only after 5 seconds since the last one and only when it differs from the last one
        boolean timeCondition = System.currentTimeMillis() - mLastCrossPointCheckIn >= 5 * (1000) && mLastCrossPointMarkerPosition != pos;
        if (distance < Double.parseDouble(tmpCrossPoint.getMarkerRadius()) && timeCondition) {
            FileLog.d(TAG, "Inside check in area for cross point");
            if (listners != null && !listners.isEmpty()) {
                mLastCrossPointCheckIn = System.currentTimeMillis();
                // Reaching a cross point clears the stop memory, so the last stop can be reported
                // again right away.
                mLastCheckIn = -1;
                mLastMarkerPosition = -1;
                mLastCrossPointMarkerPosition = pos;
                listners.get(listners.size() - 1).onCrossPointReached(pos);
            }
        }
    }


    public TMansionRoom getNearestRoom(LatLng position) {
        if (mStopsToMonitor == null) {
            return null;
        }
        // 1E38 is larger than any distance between two points. Ties keep the earlier item, and an
        // empty list gives null.
        double minDist = 1E38;
        TMansionRoom nearestRoom = null;

        for (TMansionRoom tmpStop : mStopsToMonitor) {
            LatLng stopLoc = new LatLng(
                    Double.parseDouble(tmpStop.getRoomLattitude()),
                    Double.parseDouble(tmpStop.getRoomLongitude()));
            double distance = SphericalUtil.computeDistanceBetween(position, stopLoc);

            if (distance < minDist) {
                minDist = distance;
                nearestRoom = tmpStop;
            }
        }
        return nearestRoom;
    }

    public TCrossPoint getNearestCrossPoint(LatLng position) {
        if (mCrossPointsToMonitor == null) {
            return null;
        }
        double minDist = 1E38;
        TCrossPoint nearestCrossPoint = null;

        for (TCrossPoint crossPoint : mCrossPointsToMonitor) {
            LatLng crossPointLoc = new LatLng(
                    Double.parseDouble(crossPoint.getLattitude()),
                    Double.parseDouble(crossPoint.getLongitude()));
            double distance = SphericalUtil.computeDistanceBetween(position, crossPointLoc);
            if (distance < minDist) {
                minDist = distance;
                nearestCrossPoint = crossPoint;
            }
        }
        return nearestCrossPoint;
    }

    protected void startLocationUpdates() {
        FileLog.d(TAG, "startLocationUpdates called");
        // Only fine location is checked. Without it the flag stays false, so a later onStart tries
        // again.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            if (mFusedLocationClient != null && mLocationRequest != null) {
                // With a null looper, callbacks arrive on the calling thread's looper, so call
                // this from a thread that has one, such as the main thread.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, TourGeofenceTracker.this, null);
                mRequestingLocationUpdates = true;
            } else {
                FileLog.d(TAG, "mFusedLocationClient or mLocationRequest null not starting location updates");
            }
        } else {
            mRequestingLocationUpdates = false;
            FileLog.d(TAG, "Location permission not granted not starting location updates");
        }
    }

    public Location getLastKnownLocation() {
        FileLog.d(TAG, "getLastKnownLocation called");
        try {
            if (mFusedLocationClient != null) {
                Task<Location> locationTask = mFusedLocationClient.getLastLocation();
                // getLastLocation is asynchronous. A value is returned only if the task has
                // already completed, so an early call usually gets null. The result itself is null
                // when no fix is known.
                if (locationTask != null && locationTask.isComplete()) {
                    return locationTask.getResult();
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (SecurityException se) {
            FileLog.d(TAG, "SecurityException while getLastKnownLocation call");
            return null;
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        List<Location> localLocations = locationResult.getLocations();
        if (!localLocations.isEmpty()) {
            // Only the newest location of the batch is used. Batches are ordered oldest first.
            mCurrentLocation = localLocations.get(localLocations.size() - 1);

            // The raw fix goes to the listener before the geofence checks run.
            if (listners != null && !listners.isEmpty()) {
                (listners.get(listners.size() - 1)).onLocationChanged(mCurrentLocation);
            }
            // Only the nearest stop is tested, so where radii overlap only the closest stop can be
            // reported.
            TMansionRoom nearestRoom = getNearestRoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));

            if (nearestRoom != null) {
                checkInArea(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), nearestRoom);
            }

            TCrossPoint nearestCrossPoint = getNearestCrossPoint(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            if (nearestCrossPoint != null) {
                checkInAreaForCrosspoint(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), nearestCrossPoint);
            }
        }
    }
}
