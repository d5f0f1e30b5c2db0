/*
 * Registers a tour's room geofences with Google Play services location geofencing, removes them
 * again, and reports each outcome to a listener. init stores the context and makes fresh lists.
 * For a tour with rooms, it turns each room into a StopGeofence, queues that geofence's Geofence
 * and asks for registration. Every add or remove builds and connects a new GoogleApiClient, and
 * the work runs in the connection callback, whose async result leads to onGeofencesUpdated or
 * onError. The listener and pending lists are shared instance fields, so the most recent call's
 * listener gets the result, and init must run before the other methods.
 */
package com.belritix.smartmansions.maputils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class TourGeofenceController {

    /**
     * Instance field holding the full class name, used as the FileLog tag.
     */
    private final String TAG = TourGeofenceController.class.getName();

    /**
     * Called from the async result of an add or remove; onError also covers failed or suspended
     * connections.
     */
    public interface GeofenceControllerListener {
        public void onGeofencesUpdated();
        public void onError ();
    }

    private Context mContext;

    /**
     * Geofences queued by addGeofence and sent together by the add request; only init replaces
     * this list, so each add request carries every geofence queued since init.
     */
    private List <Geofence> stopGeofencesToAdd;
    /**
     * Geofences whose request IDs the remove callback unregisters; replaced by the list passed to
     * removeGeofences or by a copy of the add queue.
     */
    private List <Geofence> stopGeofencesToRemove;

    /**
     * StopGeofence objects built from the tour's rooms, handed out by getAllStopGeofences.
     */
    private List <StopGeofence> stopGeofences;
    /**
     * The StopGeofence and its Geofence most recently passed to addGeofence; saveGeofence records
     * the StopGeofence after a successful add.
     */
    private StopGeofence stopGeofenceToAdd;
    private Geofence geofenceToAdd;
    private GeofenceControllerListener listener;

    /**
     * Replaced by a newly built client on every connectWithCallbacks call.
     */
    private GoogleApiClient googleApiClient;

    private static TourGeofenceController INSTANCE = null;

    public List<StopGeofence> getAllStopGeofences() {
        return this.stopGeofences;
    }

    /**
     * Lazily creates one shared instance; after onDistroyInstance the next call yields a new
     * instance that needs init again.
     */
    public static TourGeofenceController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TourGeofenceController();
        }
        return INSTANCE;
    }

    public static void onDistroyInstance() {
        INSTANCE = null;
    }

    /**
     * Sets the context used for the client and PendingIntent and replaces all three lists, so a
     * second call forgets geofences tracked so far without unregistering them from the location
     * service.
     */
    public void init(Context context, TTour selectedTour, GeofenceControllerListener listener) {
        this.mContext = context;

        stopGeofences = new ArrayList<StopGeofence>();
        stopGeofencesToRemove = new ArrayList<Geofence>();
        stopGeofencesToAdd = new ArrayList<Geofence>();

        loadAndAddGeofences(selectedTour, listener);
    }

    /**
     * Only queues the geofence, and nothing is registered until addAllGeofences runs. Before init
     * the lists are null and this does nothing.
     */
    public void addGeofence(final StopGeofence stopGeofence) {
        if (stopGeofencesToAdd != null) {
            stopGeofenceToAdd = stopGeofence;
            geofenceToAdd = stopGeofence.geofence();
            stopGeofencesToAdd.add(geofenceToAdd);
        }
    }

    /**
     * Stores the listener and connects a fresh client; the whole queue is registered in
     * connectionAddListener.onConnected.
     */
    public void addAllGeofences (final GeofenceControllerListener listener) {
        this.listener = listener;
        connectWithCallbacks(connectionAddListener);
    }

    /**
     * The given list is kept by reference and read only once the client connects, so changes made
     * to it before then are included.
     */
    public void removeGeofences(final List <Geofence> geofencesToRemove, final GeofenceControllerListener listener) {
        this.stopGeofencesToRemove = geofencesToRemove;
        this.listener = listener;
        connectWithCallbacks(connectionRemoveListener);
    }

    public void removeAllGeofences (final GeofenceControllerListener listener) {
        // With nothing queued this returns without connecting and without calling the listener.
        if (stopGeofencesToAdd != null && !stopGeofencesToAdd.isEmpty()) {
            // Copies the queue so the remove callback works on its own list rather than the add
            // queue.
            this.stopGeofencesToRemove = new ArrayList<Geofence>();
            for(Geofence gf: stopGeofencesToAdd) {
                this.stopGeofencesToRemove.add(gf);
            }
            this.listener = listener;
            connectWithCallbacks(connectionRemoveListener);
        }
    }

    private void loadAndAddGeofences(TTour selectedTour, GeofenceControllerListener listener) {
        // A null tour or one without rooms registers nothing and never calls the listener.
        if (selectedTour != null && selectedTour.getRoomList() != null && !selectedTour.getRoomList().isEmpty()) {
            for (TMansionRoom room : selectedTour.getRoomList()) {
                // Coordinates and radius are stored as strings; a null or non-numeric value makes
                // parseDouble or parseFloat throw, ending the loop before addAllGeofences, with
                // earlier rooms left queued.
                StopGeofence geofence = new StopGeofence(
                        room.getRoomTitle(),
                        Double.parseDouble(room.getRoomLattitude()),
                        Double.parseDouble(room.getRoomLongitude()),
                        Float.parseFloat(room.getRoomMarkerRadius()));
                stopGeofences.add(geofence);
                addGeofence(geofence);
            }
            addAllGeofences(listener);
        }
    }

    /**
     * Runs once the add client connects; an empty queue ends here with no listener call.
     */
    private GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            if (stopGeofencesToAdd != null && !stopGeofencesToAdd.isEmpty()) {
                Intent intent = new Intent(mContext, TourGeofenceIntentService.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means every add reuses one PendingIntent
                // aimed at TourGeofenceIntentService, which receives the transition events.
                PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        getAddGeofencesRequest(),
                 /* Requires ACCESS_FINE_LOCATION permission */
                        pendingIntent
                ).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // On success the last queued StopGeofence is recorded and the listener
                        // told; on failure the status message and code are logged and onError is
                        // sent.
                        if (status.isSuccess()) {
                            saveGeofence();
                        }
                        else {
                            FileLog.e(TAG, "Registering geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                            sendError();
                        }
                    }
                });
            }
        }

        // A suspended connection is reported to the listener as an error.
        @Override
        public void onConnectionSuspended(int i) {
            FileLog.e(TAG, "Connecting to GoogleApiClient suspended.");
            sendError();
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionRemoveListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Geofences are removed by request ID; an empty list sends no request and triggers no
            // listener call.
            List <String> ids = new ArrayList<String>();
            for (Geofence f : stopGeofencesToRemove) {
                ids.add(f.getRequestId());
            }
            if (ids.size() > 0) {
                LocationServices.GeofencingApi.removeGeofences(
                        googleApiClient,
                        ids
                ).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            // Only the listener is notified; stopGeofences and the add queue keep
                            // their entries, so a later add request sends them again.
                            removeSavedGeofences();
                        }
                        else {
                            // Inform about an error
                            FileLog.e(TAG, "Removing geofence failed: " + status.getStatusMessage());
                            sendError();
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            FileLog.e(TAG, "Connecting to GoogleApiClient suspended.");
            sendError();
        }
    };

    /**
     * Shared by both add and remove clients, so any connection failure ends in onError.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            FileLog.e(TAG, "Connecting to GoogleApiClient failed.");
            sendError();
        }
    };

    /**
     * Each call builds a new client bound to LocationServices, so the callbacks passed in decide
     * whether connecting leads to an add or a remove.
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        googleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        googleApiClient.connect();
    }

    /**
     * Create a request for adding a single Geofence
     *
     * @return the built GeofencingRequest
     */
    private GeofencingRequest getAddGeofencingRequest() {
        // Wraps only geofenceToAdd, the last geofence passed to addGeofence.
        List<Geofence> geofencesToAdd = new ArrayList<Geofence>();
        geofencesToAdd.add(geofenceToAdd);

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Add the geofences to be monitored by geofencing service
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofencesToAdd);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Create a request for adding multiple Geofences
     *
     * @return the built GeofencingRequest
     */
    private GeofencingRequest getAddGeofencesRequest() {
        // In debug builds each queued geofence's request ID and details are logged before the
        // request is built.
        if (AppConfig.DEBUG && stopGeofencesToAdd != null) {
            for (Geofence geofence: stopGeofencesToAdd) {
                FileLog.d(TAG, "Adding Geofence with detail :" + geofence.getRequestId() + " " + geofence.toString());
            }
        }

        // INITIAL_TRIGGER_ENTER makes the service fire an enter event at once for any fence the
        // device is already inside.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Add the geofences to be monitored by geofencing service
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(stopGeofencesToAdd);

        // Return a GeofencingRequest.
        return builder.build();
    }

    private void saveGeofence() {
        // loadAndAddGeofences has already listed every room of the tour.
        if (!stopGeofences.contains(stopGeofenceToAdd)) {
            stopGeofences.add(stopGeofenceToAdd);
        }
        // The listener can be null when an operation was started without one, in which case the
        // result is silent.
        if (listener != null) {
            listener.onGeofencesUpdated();
        }
    }

    private void removeSavedGeofences() {
        if (listener != null) {
            listener.onGeofencesUpdated();
        }
    }

    /**
     * Every failure path, whether connection or request, reaches the listener through here.
     */
    private void sendError () {
        if (listener != null) {
            listener.onError();
        }
    }
}
