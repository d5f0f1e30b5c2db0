/*
 * Shows a tour's rooms and cross points on a map and ends the hosting activity with the room to
 * open. onViewCreated wires the mode toggle, adds the child SupportMapFragment and finds the
 * rotation sensor; onMapReady then installs listeners, draws markers, circles and an optional KML
 * layer, and restores the stored mode. Location and geofence callbacks from TourGeofenceTracker,
 * registered between onStart and onStop, move the camera, refresh the magnetic declination used by
 * the sensor rotation, open rooms or raise the tour's set value. The "preview_toggle" preference
 * and mMapClicked are shared state: either one stops the sensor and location updates from moving
 * the camera. The first location fix can request a route that DownloadTask fetches and ParserTask
 * draws as polylines.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.maputils.DirectionsJSONParser;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TourMapViewFragment extends Fragment implements GoogleMap.OnMarkerClickListener,
        GeofenceTrackerListner, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, SensorEventListener {
    public static final String TAG = "TourMapViewFragment -";

    /**
     * Joins room number and room title in a room marker title; navigateToMarkerItemStop cuts the
     * title at the first occurrence to get the room number back, so a room number must not contain
     * this separator.
     */
    private static String DEFAULT_MARKET_TITLE_SEPARATOR = " ";
    /**
     * Reset camera moves use this bearing and DEFAULT_CAMERA_TILT, so the map ends north-up and
     * flat.
     */
    private static int DEFAULT_CAMERA_BEARING = 0;
    private static int DEFAULT_CAMERA_TILT = 0;

    /**
     * Room markers, in the same order as tourRooms; geofence positions and room indices rely on
     * this. Cross-point markers are kept separately in mCrossPointMarkers.
     */
    private final List<Marker> mRoomMarkers = new ArrayList<Marker>();
    /**
     * Holds one marker per cross point, in crossPoints order, for onCrossPointReached to index;
     * each title holds the cross point's target set value.
     */
    private final List<Marker> mCrossPointMarkers = new ArrayList<Marker>();

    /**
     * Null until onMapReady; the camera helpers that don't check it must only run after the map is
     * ready.
     */
    private GoogleMap mMap;
    private Activity mActivity;
    protected SharedPreferencesManager mSharedPreferencesManager;
    private DisplayMetrics mDisplayMetrix;
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    private boolean mIsZooming = false;
    /**
     * Set by map taps, long presses and user zooms; while true, sensor and location updates leave
     * the camera alone. Only openMyLocationMode clears it.
     */
    private boolean mMapClicked = false;
    /**
     * Receives every value passed to onLocationChanged, null included.
     */
    private Location mCurrentLocation;
    /**
     * Last non-null location; while it is still null, the next fix triggers initializeMapForStart.
     */
    private Location mLastLocation;
    /**
     * Stays 0 (no correction) until the first location fix supplies a real declination.
     */
    private float mDeclination = 0;
    /**
     * Azimuth in degrees most recently applied to the camera, the reference for the 0.8 degree
     * threshold in onSensorChanged.
     */
    private Double mAngle = 0.0;
    private FeatureConfiguration mFeatureSet;
    private ToggleButton mExtraToggleButton;

    private SupportMapFragment mMapFragment;
    /**
     * A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix, which getOrientation
     * also accepts.
     */
    private float[] mRotationMatrix = new float[16];

    /**
     * The field initializer for mPreviousZoomLevel runs at construction and reads 18 from here;
     * onViewCreated later replaces this with the resource value.
     */
    public int DEFAULT_ZOOM_LEVEL = 18;
    private float mBearing;
    /**
     * Value 1 together with a room stop text of "No" shows the buy popup in place of opening the
     * room.
     */
    private int mTourType = 0;
    ArrayList<TMansionRoom> tourRooms;
    ArrayList<TCrossPoint> crossPoints;
    private float mPreviousZoomLevel = (float) DEFAULT_ZOOM_LEVEL;
    private TTour mTour;
    private int mRoomIndex;
    /**
     * Path of a KML file on disk; it is loaded only when the KML line feature is enabled and the
     * path is not empty.
     */
    private String kmlFilePath;

    /**
     * Used when the framework recreates the fragment; an instance built this way has no tour,
     * rooms, cross points or KML path.
     */
    public TourMapViewFragment() {
    }

    public TourMapViewFragment(TTour tour, ArrayList<TMansionRoom> rooms,
                               ArrayList<TCrossPoint> crossPoints, int currentRoomIndex,
                               int tourType, String kmlFile) {
        // The lists and tour are kept as given, so play count and set value changes made here go
        // to the caller's objects.
        this.mTour = tour;
        this.tourRooms = rooms;
        this.crossPoints = crossPoints;
        this.mRoomIndex = currentRoomIndex;
        this.mTourType = tourType;
        this.kmlFilePath = kmlFile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later use of mActivity, including the casts in the ignore-map-click helpers,
        // depends on this value.
        mActivity = getActivity();
        // Created before the toggle listener can fire, because both mode methods store their state
        // through this manager.
        mSharedPreferencesManager = new SharedPreferencesManager(getContext().getApplicationContext(),
                "smartmantionsprefsfile");
        mDisplayMetrix = getResources().getDisplayMetrics();
        DEFAULT_ZOOM_LEVEL = getResources().getInteger(R.integer.default_zoom_level);
        mExtraToggleButton = (ToggleButton) view.findViewById(R.id.extra_toggle_button);
        // initPreviewUI calls setChecked, which fires this listener when the state changes, so
        // both modes are entered from here.
        mExtraToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    openPreviewMode();
                } else {
                    openMyLocationMode();
                }
            }
        });
        FragmentManager fm = getChildFragmentManager();
        // Get the SupportMapFragment.
        mMapFragment = (SupportMapFragment) fm.findFragmentByTag("mMapFragment");
        if (mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.mapFragmentContainer, mMapFragment, "mMapFragment");
            ft.commit();
            // Runs the commit at once, so the new map fragment is in the manager before
            // getMapAsync is called.
            fm.executePendingTransactions();
        }
        mMapFragment.getMapAsync(this);
        if (mActivity != null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            // mRotationSensor holds the rotation-vector sensor, the type onSensorChanged checks
            // for. It stays null on devices without one, and the listener is then never
            // registered.
            mRotationSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        }

        // Requires the application object to be a SmartMansionApplication; the marker, route and
        // set checks read this configuration.
        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
    }

    /**
     * Stores preview mode as true, which stops sensor and location updates from moving the camera,
     * then fits all rooms on screen.
     */
    private void openPreviewMode() {
        FileLog.d(TAG, "openPreviewMode called");
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setBackgroundResource(R.drawable.button_preview);
        }
        updatePreviewButtonState(true);
        updateToPreviewMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain mapFragmentContainer and extra_toggle_button, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.marker_demo, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When no tracker instance exists, the fragment gets no location, geofence or cross point
        // callbacks.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListner(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation updates arrive only while the fragment is resumed, at the UI delay rate.
        if (mSensorManager != null && mRotationSensor != null) {
            mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TourGeofenceTracker.getInstance() != null) {
            // Paired with onStart so the tracker stops calling into a stopped fragment.
            TourGeofenceTracker.getInstance().removeListner(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setMyLocationEnabled throws SecurityException without location permission; everything in
        // initMap after that call, including markers and the preview setup, is then skipped.
        try {
            initMap(googleMap);
        } catch (SecurityException se) {
            FileLog.d(TAG, "security exception while map init " + se);
        }
    }

    private void initMap(GoogleMap googleMap) throws SecurityException {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // Zero padding keeps the bounds and centre calculations on the full map view.
        mMap.setPadding(0, 0, 0, 0);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // A zoom change counts as user interaction only outside preview mode and only when
                // the new zoom is not the one-mile level, which initializeMapForStart and
                // updateToDefaultCamera use. If the activity's ignore flag is set, that one change
                // is ignored and the flag is cleared.
                if (mPreviousZoomLevel != cameraPosition.zoom
                        && cameraPosition.zoom != getOneMileZoomLevel(mDisplayMetrix) && !getPreviewButtonState()) {
                    mIsZooming = true;
                    boolean ignoreMapClick = getIgnoreMapClick();
                    if (!isAdded() || mActivity == null || !ignoreMapClick) {
                        mMapClicked = true;
                    } else {
                        mMapClicked = false;
                        setIgnoreMapClick(false);
                    }
                    FileLog.d(TAG, "onCameraChange called Zoom changed -" + cameraPosition.zoom
                    + " mIsZooming" + mIsZooming);
                }
                // Updated on every camera change, preview mode included, so the next comparison
                // uses the latest zoom.
                mPreviousZoomLevel = cameraPosition.zoom;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                FileLog.d(TAG, "onMapClick called");
                // Any tap on the map stops the camera from following the user.
                mMapClicked = true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                FileLog.d(TAG, "OnMapLongClickListener called");
                mMapClicked = true;
            }
        });
        initMapForSettings(mMap);
        addMarkersToMap();
        initPreviewUI();
    }

    private void initMapForSettings(GoogleMap googleMap) {
        // Hides the zoom controls and map toolbar; leaves the compass, my-location button and all
        // gestures on.
        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setMapToolbarEnabled(false);
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    }

    /**
     * Accuracy changes are ignored; every rotation event is handled the same way.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Rotation is applied only while the user has not moved the map and preview mode is off.
        if (!mMapClicked && sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
                && !getPreviewButtonState()) {
            // orientation[0] below is the azimuth in radians, from -pi to pi.
            SensorManager.getRotationMatrixFromVector(mRotationMatrix, sensorEvent.values);
            float[] orientation = new float[3];
            SensorManager.getOrientation(mRotationMatrix, orientation);
            // Azimuth changes of 0.8 degrees or less don't rotate the camera. mAngle is the last
            // applied azimuth, so slow drift in small steps adds up until it is applied.
            if (Math.abs(Math.toDegrees(orientation[0]) - mAngle) > 0.8) {
                // Adds the magnetic declination to the azimuth. Example: an azimuth of 10 degrees
                // with a declination of 3 gives a bearing of 13. Until the first location arrives,
                // mDeclination is still 0.
                mBearing = (float) Math.toDegrees(orientation[0]) + mDeclination;
                FileLog.d(TAG, "onSensorChanged called with mBearing " + mBearing );
                updateCamera(mBearing);
                mAngle = Math.toDegrees(orientation[0]);
            }
        }
    }

    /**
     * Keeps target, zoom and tilt and swaps only the bearing; moveCamera is instant, so the map
     * turns with the sensor without animation.
     */
    private void updateCamera(float bearing) {
        if (mMap != null) {
            CameraPosition oldPos = mMap.getCameraPosition();
            CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

        }
    }

    /**
     * method to update current camera.
     *
     * @param location
     */
    private void updateCamera(Location location) {
        // Recentres on the location, keeping zoom, bearing and tilt, except in preview mode;
        // onGoToLocation checks mMap before calling this.
        if (!getPreviewButtonState()) {

            LatLng selectedPosition = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition oldPos = mMap.getCameraPosition();
            CameraPosition pos = CameraPosition.builder(oldPos).target(selectedPosition).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    /**
     * Centres at the one-mile zoom, north-up and flat; a null point leaves the camera unchanged.
     */
    private void updateToDefaultCamera(LatLng location) {
        if(location == null) {
            return;
        }
        CameraPosition oldPos = mMap.getCameraPosition();
        CameraPosition pos = CameraPosition.builder(oldPos).target(location).zoom(getOneMileZoomLevel(mDisplayMetrix))
                .bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Same move as the LatLng version, with the point taken from the Location.
     */
    private void updateToDefaultCamera(Location location) {
        if(location == null) {
            return;
        }
        CameraPosition oldPos = mMap.getCameraPosition();
        CameraPosition pos = CameraPosition.builder(oldPos).target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(getOneMileZoomLevel(mDisplayMetrix))
                .bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Like updateToDefaultCamera but with the caller's zoom; openMyLocationMode passes
     * DEFAULT_ZOOM_LEVEL and the my-location button in preview mode passes the current zoom.
     */
    private void updateToDefaultCameraForZoomLevel(Location location, float zoomLevel) {
        if(location == null) {
            return;
        }
        CameraPosition oldPos = mMap.getCameraPosition();
        CameraPosition pos = CameraPosition.builder(oldPos).target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoomLevel)
                .bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Adds room and cross point markers with their radius circles to the map.
     */
    private void addMarkersToMap() {
        // With null tourRooms nothing is drawn, not even cross points or KML. Coordinates and
        // radii are strings parsed with Double.parseDouble, so a malformed value throws
        // NumberFormatException out of initMap.
        if (tourRooms != null) {
            for (int i = 0; i < tourRooms.size(); i++) {
                TMansionRoom mansionRoom = tourRooms.get(i);
                LatLng position = new LatLng(Double.parseDouble(mansionRoom.getRoomLattitude()),
                        Double.parseDouble(mansionRoom.getRoomLongitude()));
                // Markers are added at index i, matching tourRooms. Example: room number "12" and
                // title "Library" give the title "12 Library", cut back to "12" on navigation.
                mRoomMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(mansionRoom.getRoomNumber() + DEFAULT_MARKET_TITLE_SEPARATOR + mansionRoom.getRoomTitle())
                        .snippet(getResources().getString(R.string.marker_text_tap_to_open))
                        .icon(BitmapDescriptorFactory.fromPath(mansionRoom.getRoomMarkerPath()))));
                // Radius is in metres; the fill is opaque grey and the 5-pixel outline opaque red.
                CircleOptions circleOptions = new CircleOptions()
                        .center(position)
                        .fillColor(0xffcccccc)
                        .strokeWidth(5)
                        .strokeColor(0xffff0000)
                        .radius(Double.parseDouble(mansionRoom.getRoomMarkerRadius()));
                mMap.addCircle(circleOptions);
            }
            if (crossPoints != null && !crossPoints.isEmpty()) {
                for (TCrossPoint crossPoint : crossPoints) {
                    LatLng position = new LatLng(Double.parseDouble(crossPoint.getLattitude()),
                            Double.parseDouble(crossPoint.getLongitude()));
                    // No snippet is set, so the info window shows an empty snippet line for cross
                    // points.
                    mCrossPointMarkers.add(mMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title(crossPoint.getToSet())
                            .icon(BitmapDescriptorFactory.fromPath(crossPoint.getMarkerPath()))));
                    CircleOptions circleOptions = new CircleOptions()
                            .center(position)
                            .fillColor(0xffcccccc)
                            .strokeWidth(5)
                            .strokeColor(0xffff0000)
                            .radius(Double.parseDouble(crossPoint.getMarkerRadius()));
                    mMap.addCircle(circleOptions);
                }
            }
            // The KML layer goes on after the markers and circles.
            if (mFeatureSet.isKmlLineFeatureEnabled() && !TextUtils.isEmpty(kmlFilePath)) {
                loadKmxlFile(kmlFilePath);
            }
        }
    }

    /**
     * update default camera.
     *
     * @param location
     */
    private void initializeMapForStart(LatLng location) {
        // Called only from onLocationChanged with a non-null point; tourRooms must not be null
        // here.
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(location)
                    .zoom(getOneMileZoomLevel(mDisplayMetrix)).bearing(DEFAULT_CAMERA_BEARING)
                    .tilt(DEFAULT_CAMERA_TILT).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        if (mFeatureSet.isDirectionsLineFeatureEnabled() &&
                (!tourRooms.isEmpty())) {
            // Index 0 is the route origin and index 1 the destination, as
            // downloadDirectionsDataAndDrawPolyline reads them.
            ArrayList<LatLng> locators = new ArrayList<>();
            TMansionRoom room = tourRooms.get(0);
            locators.add(0, location);
            locators.add(1, new LatLng(Double.parseDouble(room.getRoomLattitude()),
                    Double.parseDouble(room.getRoomLongitude())));
            downloadDirectionsDataAndDrawPolyline(locators);
        }
    }

    /**
     * @param locators to download and draw polyline.
     */
    private void downloadDirectionsDataAndDrawPolyline(ArrayList<LatLng> locators) {
        // Only the first two entries are used; extra points would be ignored.
        String url = getDirectionsUrl(locators.get(0), locators.get(1));
        DownloadTask downloadTask = new DownloadTask();
        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }


    /**
     * handle marker stop view.
     *
     * @param marker
     * @param userClick click to handle.
     */
    public void navigateToMarkerItemStop(Marker marker, boolean userClick) {
        // A room marker's title always contains the separator; a non-empty title without it would
        // make substring throw. An empty title gives "", which matches no room and so selects
        // position 0.
        String title = marker.getTitle();
        FileLog.v(TAG, " navigateToMarkerItemStop for " + title);
        // Stored before the activity finishes so the caller can tell a tap from a geofence
        // arrival.
        updateUserOptForAutoNavigationToRoom(userClick);
        handleRoomMarkerPosition(getMarkerRoomPosition(!TextUtils.isEmpty(title)
                ? title.substring(0, title.indexOf(DEFAULT_MARKET_TITLE_SEPARATOR)) : ""),
                userClick);
    }

    /**
     * position must be a valid index into tourRooms; getMarkerRoomPosition never returns more than
     * size minus one.
     */
    private void handleRoomMarkerPosition(int position, boolean userClick) {
        if (tourRooms == null) {
            return;
        }
        // An empty list does nothing in either branch; a user tap opens the room without the play
        // and set checks.
        if (tourRooms.isEmpty() || userClick) {
            if (!tourRooms.isEmpty()) {
                TMansionRoom tMansionRoom = tourRooms.get(position);
                if (tMansionRoom != null) {
                    goToTourRoom(position, tMansionRoom.getRoomStopAvailableText());
                }
            }
        } else {
            // A geofence arrival opens the room only when the room can play. With the set feature
            // on, a tour's room (a ride has none) must also match the tour's ongoing set value. The
            // play count is increased before the activity returns.
            TMansionRoom tMansionRoom = tourRooms.get(position);
            if (tMansionRoom != null) {
                boolean setFeatureConditionMatched = true;
                if (mFeatureSet.isSetFeatureEnabled() && mTour != null) {
                    FileLog.v(TAG, " handleRoomMarkerPosition for position :" + position + " userClick: " +
                            userClick + " & Can Play Stop: " + tMansionRoom.canPlayStop() + " & setValue: " +
                    mTour.getOngoingSetValue() +  " room set value:" + tMansionRoom.getSetValue());
                    setFeatureConditionMatched = mTour.getOngoingSetValue() == tMansionRoom.getSetValue();
                }
                if (tMansionRoom.canPlayStop() && setFeatureConditionMatched) {
                    tMansionRoom.setStopPlayCount(tMansionRoom.getStopPlayCount() + 1);
                    goToTourRoom(position, tMansionRoom.getRoomStopAvailableText());
                }
            }
        }
    }

    /**
     * The set value only rises. Example: ongoing 2 and toSet 3 stores 3 and shows a toast; toSet 1
     * changes nothing. A non-numeric value is only logged.
     */
    private void handleCrossPointMarkerPosition(String setValue) {
        if (mTour == null) {
            return;
        }
        if (!TextUtils.isEmpty(setValue)) {
            try {
                int toSet = Integer.parseInt(setValue);
                FileLog.d(TAG, "handleCrossPointMarkerPosition called with setValue :" + mTour.getOngoingSetValue()
                + " &toSet: " + toSet);
                if (mTour.getOngoingSetValue() < toSet) {
                    mTour.setOngoingSetValue(toSet);
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d",
                            mTour.getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException ne) {
                FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + ne.getMessage());
            }
        }
    }

    /**
     * @param position count value to go.
     * @param text
     */
    private void goToTourRoom(int position, String text) {
        // A type-1 tour whose stop text is "No" in any letter case shows the buy popup; anything
        // else ends the activity with RESULT_OK and the room index under "extra_room_position".
        if (mTourType == 1
                && (!TextUtils.isEmpty(text) && text.equalsIgnoreCase("No"))) {
            showBuyTourPopup();
        } else if (mActivity != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("extra_room_position", position);
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            mActivity.finish();
        }
    }

    /**
     * @param title of marker.
     * @return the room position.
     */
    public int getMarkerRoomPosition(String title) {
        // Case-insensitive linear search; with duplicate room numbers the first wins, and no match
        // returns 0, the first room.
        int position = 0;
        if (tourRooms != null) {
            for (int i = 0; i < tourRooms.size(); i++) {
                if (title.equalsIgnoreCase(tourRooms.get(i).getRoomNumber())) {
                    position = i;
                    break;
                }
            }
        }
        FileLog.d(TAG, "getMarkerRoomPosition return position -" + position);
        return position;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        FileLog.d(TAG, "Click Info Window");
        // An info-window tap counts as a user click, so the room opens regardless of its play
        // state. A cross-point marker's title is its set value, not a room, so it opens nothing.
        if (!mCrossPointMarkers.contains(marker)) {
            navigateToMarkerItemStop(marker, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the tour makes later cross point calls return early and skips the set check
        // when rooms open.
        mTour = null;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning true consumes the click so the map skips its own recentring; false, when no
        // location or room is known, lets the default run.
        if (mMap != null && !getPreviewButtonState()) {
            return openMyLocationMode();
        } else {
            return updateToCurrentLocation(mPreviousZoomLevel);
        }
    }

    /**
     * method to handle my location button click.
     */
    boolean openMyLocationMode() {
        // Clearing mMapClicked and leaving preview mode lets sensor and location updates drive the
        // camera again.
        FileLog.d(TAG, "openMyLocationMode called");
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setBackgroundResource(R.drawable.button_directions);
        }
        mMapClicked = false;
        updatePreviewButtonState(false);
        return updateToCurrentLocation(DEFAULT_ZOOM_LEVEL);
    }

    /**
     * method to update camera zoom in current location.
     */
    boolean updateToCurrentLocation(float zoomLevel) {
        // Tries the current location, then the last known one, then the first room at the one-mile
        // zoom, where zoomLevel is ignored; false only when none exist. tourRooms must not be
        // null.
        if (mMap != null && mCurrentLocation != null) {
            updateToDefaultCameraForZoomLevel(mCurrentLocation, zoomLevel);
            return true;
        }
        if (mLastLocation != null) {
            updateToDefaultCameraForZoomLevel(mLastLocation, zoomLevel);
            return true;
        }
        //Update to default room lat lng.
        if (!tourRooms.isEmpty()) {
            TMansionRoom room = tourRooms.get(0);
            updateToDefaultCamera(new LatLng(Double.parseDouble(room.getRoomLattitude()),
                    Double.parseDouble(room.getRoomLongitude())));
            return true;
        }
        return false;
    }

    // Set that location changed and store it in mCurrentLocation.
    @Override
    public void onLocationChanged(Location location) {
        // The first position the ready map gets starts the camera there and asks for directions.
        if (mMap != null && mLastLocation == null && location != null) {
            initializeMapForStart(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        mCurrentLocation = location;
        // onGoToLocation sets mLastLocation, so it must run after the check above or the start
        // camera and route would never trigger.
        onGoToLocation(location);
    }

    @Override
    public void onGeofenceReached(int position) {
        // Positions index mRoomMarkers, which holds room markers in tourRooms order.
        // Out-of-range positions are only logged. Preview mode is switched off before navigating.
        if (!mRoomMarkers.isEmpty() && mRoomMarkers.size() > position &&
                mRoomMarkers.get(position) != null) {
            updatePreviewButtonState(false);
            // false applies the play and set checks and stores the arrival as not chosen by the
            // user.
            navigateToMarkerItemStop(mRoomMarkers.get(position), false);
        } else {
            FileLog.v(TAG, " onGeofenceReached for MapView Fragment but mRoomMarkers is null");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // false keeps the map's default marker tap handling, which centres the marker and opens
        // its info window.
        return false;
    }

    public void onGoToLocation(Location location) {
        if (location != null) {
            // Declination depends on position, altitude and the current time; Location reports
            // altitude 0 when it has none.
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), System.currentTimeMillis());
            mDeclination = geomagneticField.getDeclination();
            if (mMap != null && !mMapClicked) {
                updateCamera(location);
            } else {
                FileLog.v(TAG, " Location changed but not animating camera" + mMapClicked);
            }
            mLastLocation = location;
        } else if (mMap!= null && !mMapClicked) {
            Location lastLocation = null;
            if (TourGeofenceTracker.getInstance() != null) {
                lastLocation = TourGeofenceTracker.getInstance().getLastKnownLocation();
            }
            if (lastLocation != null ) {
                // animate to user current location
                FileLog.d(TAG, "getLastKnownLocation return " + lastLocation.getLatitude() + " " + lastLocation.getLongitude());
                updateCamera(lastLocation);
            } else if (mLastLocation != null) {
                updateCamera(mLastLocation);
            }
        }
    }


    /**
     * Only logs the result; no state changes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error
        // codes might be returned in onConnectionFailed.
        FileLog.v(TAG, "onConnectionFailed " + result.toString());
    }

    /**
     * These connection callbacks only log.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        FileLog.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        FileLog.i(TAG, "onConnectionSuspended");
    }


    /**
     * Example: origin 51.5,-0.12 and destination 51.51,-0.13 give the base URL plus
     * "json?origin=51.5,-0.12&destination=51.51,-0.13&sensor=false&mode=driving".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";
        String mode = "mode=driving";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        // Output format
        String output = "json";

        // Building the url to the web service
        return getString(R.string.directions_base_url) + output + "?" + parameters;
    }


    /**
     * Any failure, such as a missing or malformed file, is only logged and the map stays without
     * the layer; the finally block closes the stream in every case.
     */
    private void loadKmxlFile(String kmlFile) {

        // Instantiates a new KmlLayer and adds it to the map.
        FileInputStream fileInputStream = null;
        try {
            File kmlFileTemp = new File(kmlFile);
            fileInputStream = new FileInputStream(kmlFileTemp);
            KmlLayer layer = new KmlLayer(mMap, fileInputStream, getContext());
            layer.addLayerToMap();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * position indexes mCrossPointMarkers in crossPoints order; the marker's title carries the set
     * value to apply.
     */
    @Override
    public void onCrossPointReached(int position) {
        FileLog.v(TAG, " onCrossPointReached");
        if (!mCrossPointMarkers.isEmpty()) {
            Marker crossMarker = mCrossPointMarkers.get(position);
            if (crossMarker != null) {
                handleCrossPointMarkerPosition(crossMarker.getTitle());
            } else {
                FileLog.v(TAG, " onCrossPointReached for MapView Fragment but mRoomMarkers is null");
            }
        }
    }

    /**
     * Fetches the route JSON off the UI thread; a failed download yields "", which ParserTask
     * turns into null so nothing is drawn.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }

        /**
         * Every failure inside is caught and logged and "" is returned; only a failing close can
         * throw, and doInBackground catches that too.
         */
        private String downloadUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);

                // Creating an http connection to communicate with url
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuilder sb = new StringBuilder();

                String line = "";
                // readLine drops line breaks, which doesn't change the JSON content.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();

                br.close();

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text isn't valid JSON or parsing throws; otherwise each route is
            // a list of point maps with "lat" and "lng" strings.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Each route becomes its own polyline, 16 pixels wide, blue, geodesic, drawn above
            // overlays with a lower z-index such as the default circles.
            ArrayList<LatLng> points;
            PolylineOptions lineOptions;
            List<HashMap<String, String>> path;
            // No route could be read, e.g. when the directions download failed.
            if (result == null) {
                return;
            }
            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // A point without "lat" or "lng" makes parseDouble throw on null.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(16);

                lineOptions.color(Color.parseColor("#1976D2")).geodesic(true).zIndex(8);
                drawPolyline(lineOptions);
            }
        }

        private void drawPolyline(PolylineOptions lineOptions) {
            // Routes are requested only after the map is ready, so mMap is set when this runs.
            mMap.addPolyline(lineOptions);
        }
    }

    private void setIgnoreMapClick(boolean ignoreMapClick) {
        // The ignore flag lives in the hosting activity; enable_advance_map_feature chooses which
        // activity type it is, and any other host type makes the cast fail.
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            ((TourMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        } else {
            ((FloorMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        }
    }

    private boolean getIgnoreMapClick() {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            return ((TourMapActivity) mActivity).getIgnoreMapClick();
        } else {
            return ((FloorMapActivity) mActivity).getIgnoreMapClick();
        }
    }

    /**
     * Halves metres per pixel until the screen width covers at most 2000 m. Example: 1080 pixels
     * stops after 17 halvings, at about 1.19 m per pixel and 1290 m, giving zoom 18; 720 pixels
     * gives 17. Null metrics return DEFAULT_ZOOM_LEVEL, and zero width returns 1.
     */
    private int getOneMileZoomLevel(DisplayMetrics displayMetrics) {
        // meters per pixel for zoom level 1
        double C = 156542.984375;
        double desiredMeters = 2000;
        //Screen dimensions in pixels
        if(displayMetrics == null) {
            return DEFAULT_ZOOM_LEVEL;
        }
        int screenWidth = displayMetrics.widthPixels;
        int zoomLevel = 1;
        double meters = C;
        while((screenWidth*meters) > desiredMeters) {
            meters = meters/2;
            zoomLevel++;
        }
        Log.i(TAG, "One Mile zoom level = " + zoomLevel);
        return zoomLevel;
    }


    /**
     * Both views are inflated once, needing mActivity to be set, and are re-rendered for each
     * marker that opens.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        private final View mContents;

        CustomInfoWindowAdapter() {
            mWindow = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            mContents = mActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }


        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(Marker marker, View view) {
            ImageView badge = ((ImageView) view.findViewById(R.id.badge));
            // Clears any previous image, because the same view is reused.
            badge.setImageResource(0);

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
                titleUi.setText(titleText);
            } else {
                // Empty text replaces the previous marker's values when a title or snippet is
                // missing.
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.RED), 0, snippet.length(), 0);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
            }
        }
    }


    /**
     * Fits every room in the bounds. With a measured or display width of 1080 the padding is 129
     * pixels; without a map view the padding is the room count in pixels, and this form needs the
     * map to be laid out.
     */
    private void updateToPreviewMode() {
        if(tourRooms == null || tourRooms.isEmpty()) return;
        int padding = tourRooms.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < tourRooms.size(); i++) {
            TMansionRoom room = tourRooms.get(i);
            builder.include(new LatLng(Double.parseDouble(room.getRoomLattitude()),
                    Double.parseDouble(room.getRoomLongitude())));
        }
        if (mMapFragment != null && mMapFragment.getView() != null) {
            int width = mMapFragment.getView().getWidth(); //all rooms must be visible from centre of the south end and north end
            int height = mMapFragment.getView().getHeight();
            // A view that has not been measured reports 0, so the display size is used.
            if (width == 0 || height == 0) {
                width = getResources().getDisplayMetrics().widthPixels;
                height = getResources().getDisplayMetrics().heightPixels;
            }
            padding = (int) (width * 0.12);
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * Holds the mode that the sensor, location and camera listeners check on every event.
     */
    private void updatePreviewButtonState(boolean isPreviewMode) {
        if(mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("preview_toggle", isPreviewMode);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    private boolean getPreviewButtonState() {
        if (mSharedPreferencesManager != null) {
            // Defaults to true, so with nothing stored yet the map starts in preview mode; before
            // onViewCreated the result is false.
            return mSharedPreferencesManager.getBoolean("preview_toggle", true);
        }
        return false;
    }

    private void initPreviewUI() {
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setVisibility(View.VISIBLE);
            // setChecked notifies only on a real change, so when the toggle already shows the
            // stored mode that mode is opened directly; otherwise the listener opens it.
            if (getPreviewButtonState()) {
                FileLog.d(TAG, "initPreviewUI for previewMode");
                if (mExtraToggleButton.isChecked()) {
                    openPreviewMode();
                } else  {
                    mExtraToggleButton.setChecked(true);
                }
            } else {
                FileLog.d(TAG, "initPreviewUI for openMyLocationMode");
                if (!mExtraToggleButton.isChecked()) {
                    openMyLocationMode();
                } else {
                    mExtraToggleButton.setChecked(false);
                }
            }
        }
    }

    private void showBuyTourPopup() {
        // Does nothing once the fragment is detached, since the dialog needs the activity.
        if (!isAdded() || mActivity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getString(R.string.buy_tour_message));

        builder.setNeutralButton(getString(R.string.popup_button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the activity with "extra_tour_buy_command" set to true instead of a
                        // room index.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("extra_tour_buy_command", true);
                        mActivity.setResult(Activity.RESULT_OK, returnIntent);
                        mActivity.finish();
                    }
                });
        Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
    }

    /**
     * Stores true for a tap and false for a geofence arrival under "user_opted".
     */
    private void updateUserOptForAutoNavigationToRoom(boolean isUserOptToMove) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("user_opted", isUserOptToMove);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();

        }
    }
}
