package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.evrobex.sdk.billing.PurchaseActivity;

import java.time.Duration;

/**
 * Test-side steps of a returning user before and while a tour plays: the launcher up to the home
 * screen, a tour's content put where DownloadService unpacks it, the device's position.
 */
final class Tours {
    private Tours() {
    }

    /** Starts the launcher as a returning user (no sign-in) and returns the home screen it opens. */
    static Activity home() throws Exception {
        // Each test is a new process: no tracker left from the tour of an earlier test.
        TourGeofenceTracker.onDistroyInstance();
        Host.playAnyMedia();
        Host.app().getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstUse", false).commit();
        Activity splash = Host.launch();
        Activity home = Host.start(Host.nextStarted(splash, 20000));
        Host.runUntil(home, () -> false, 300);
        return home;
    }

    /** Unpacks the served tour zip into the mansion's folder as DownloadService does, then reloads the data. */
    static void download(String mansionId, String tourName) throws Exception {
        AssetManagerUtil.unzip("stubs/server/content/" + tourName + ".zip",
                SmartMansion.getContentStoragePath() + "/" + mansionId);
        ((SmartMansionApplication) Host.app()).getSmartMansionApp().updateMansionData();
    }

    /** Opens a downloaded tour the way its tour card does. */
    static TourActivity open(MansionSelectionActivity home, String mansionId, String tourName) throws Exception {
        home.goToSelectTours(mansionId, tourName, false);
        return started(home, Host.nextStarted(home, 5000));
    }

    static TourActivity started(Activity from, Intent intent) throws Exception {
        TourActivity tour = (TourActivity) Host.start(intent);
        Host.runUntil(tour, () -> false, 300);
        return tour;
    }

    /** Runs the purchase screen the billing SDK was asked for and hands its result back. */
    static void purchase(Activity home, String sku) throws Exception {
        Intent buy = Host.nextStarted(home, 3000);
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(10001, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        assertEquals(sku, buy.getStringExtra("SKU"));
        Host.returnResult(home, buy, Host.start(buy));
        Host.runUntil(home, () -> false, 300);
    }

    /** The pager page of a room. */
    static View page(TourActivity tour, String roomNumber) {
        for (Fragment f : tour.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageDetailFragment && f.getView() != null
                    && text(f.getView(), R.id.tour_room_details).startsWith(roomNumber + " ")) {
                return f.getView();
            }
        }
        return null;
    }

    /** The room list a floor map screen shows. */
    static ListView roomList(FragmentActivity floor) {
        return ((ListFragment) floor.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        Host.step(activity);
    }

    /** Lets the user allow location, as the tour screens need it for the map and geofences. */
    static void allowLocation() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Some seconds later the device is at lat, lng. */
    static void moveTo(Activity activity, double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        locate(lat, lng);
        Host.step(activity);
    }

    /** The device reports its position lat, lng, before the host does any more work. */
    static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts the local servers; waits while another test run on this machine holds their port. */
    static void startServers() throws Exception {
        for (int i = 0; ; i++) {
            try {
                localserver.LocalServers.start();
                return;
            } catch (java.net.BindException e) {
                if (i == 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
