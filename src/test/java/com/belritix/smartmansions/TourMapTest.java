/*
 * Robolectric tests for the tour's maps: the floor list and floor image, the advanced map behind a
 * switch with near-me and room search, and the Google map with room markers, circles, the KML
 * route and the directions line. They also cover geofence registration and entry, and how a cross
 * point moves the tour from one set of rooms to the next. ROOM_1 to ROOM_3 and CROSS_POINT are
 * positions used to move the simulated device. tap clicks a button on the selected room's page and
 * returns the intent it started. content steps the activity before fetching the fragment in
 * fragment_container, and map takes the GoogleMap from that fragment's child map fragment.
 * tearDown stops the local servers and resets ShadowSwitches so a switch set in one test does not
 * carry into the next.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.maputils.TourGeofenceController;
import com.belritix.smartmansions.maputils.TourGeofenceIntentService;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener.State;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import localserver.LocalServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J26 floor map, J27 advanced tour map, J28 Google map and geofences, J29 directions, J33 geofence registration. */
@RunWith(RobolectricTestRunner.class)
public class TourMapTest {
    /**
     * Room positions in ElmHouseTour; latitude rises from room 1 to room 3.
     */
    private static final double[] ROOM_1 = {52.20500, 0.11900};
    private static final double[] ROOM_2 = {52.20520, 0.11915};
    private static final double[] ROOM_3 = {52.20540, 0.11930};
    /**
     * Lies between ROOM_2 (52.20520) and ROOM_3 (52.20540) in latitude.
     */
    private static final double[] CROSS_POINT = {52.20530, 0.11922};

    @After
    public void tearDown() {
        LocalServers.stop();
        ShadowSwitches.reset();
    }

    private static TourActivity openElmHouseTour() throws Exception {
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        Tours.download("ElmHouse", "ElmHouseTour");
        return Tours.open(home, "ElmHouse", "ElmHouseTour");
    }

    private static Intent tap(TourActivity tour, int id) {
        // Always acts on the page of the room the tour has selected, so it follows the tour's
        // current room.
        Tours.click(tour, Tours.page(tour, tour.getSelectedRoomNumber()), id);
        return Host.nextStarted(tour, 2000);
    }

    private static Fragment content(FragmentActivity activity) {
        Host.step(activity);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static GoogleMap map(FragmentActivity activity) {
        SupportMapFragment mapFragment = (SupportMapFragment) content(activity).getChildFragmentManager()
                .findFragmentByTag("mMapFragment");
        // The map arrives through a callback; stepping the activity delivers it, and null is
        // returned if it never arrives.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        Host.step(activity);
        return map[0];
    }

    private static void assertNear(double[] expected, LatLng actual) {
        // Compares each coordinate within 1e-6 degrees.
        assertEquals(expected[0], actual.latitude, 1e-6);
        assertEquals(expected[1], actual.longitude, 1e-6);
    }

    @Test
    public void floorMapShowsTheFloorAndItsRoomsAndAPickedRoomPlays() throws Exception {
        MansionSelectionActivity home = (MansionSelectionActivity) Tours.home();
        TourActivity tour = Tours.open(home, "OakHall", "OakHallDemo");
        Intent floorIntent = tap(tour, R.id.tour_navigation_floor_list_image_button);
        FloorMapActivity floor = (FloorMapActivity) Host.start(floorIntent);
        List<String> texts = Host.texts(floor);
        // The floor list shows all four demo rooms with their number and title.
        assertTrue(texts.containsAll(List.of("1 Oak Staircase", "2 Dining Room", "3 Kings Room", "4 Nursery")));

        // Switches the floor screen from its list to the floor map image.
        floor.findViewById(R.id.toggle_button).performClick();
        assertTrue(content(floor) instanceof FloorMapViewFragment);
        ImageView mapImage = floor.findViewById(R.id.floor_map_image);
        assertNotNull(mapImage.getDrawable());
        // t is evaluated before t += 50, so each event's down time is the previous event's time:
        // two taps 50 ms apart at the same point, read as a double tap.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP}) {
            mapImage.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 100, 100, 0));
        }
        // The double tap zooms the floor image to exactly 2×.
        assertEquals(2f, mapImage.getScaleX(), 0f);
        floor.findViewById(R.id.enlarge_button).performClick();
        assertEquals(View.VISIBLE, floor.findViewById(R.id.expanded_image).getVisibility());

        floor.findViewById(R.id.toggle_button).performClick();
        Host.step(floor);
        // Item 1 of the room list is room 2; picking it finishes the floor screen with a result.
        shadowOf(Tours.roomList(floor)).performItemClick(1);
        assertTrue(floor.isFinishing());
        // Passes the floor screen's result back to the tour, which then selects room 2 and plays
        // it.
        Host.returnResult(tour, floorIntent, floor);
        Host.step(tour);
        assertEquals("2", tour.getSelectedRoomNumber());
        assertEquals(State.Playing, tour.getAudioManager().getService("2").getState());
    }

    @Test
    public void floorListWithoutASelectedRoomListsTheRooms() throws Exception {
        // Started with only the mansion and tour extras, so no room is selected.
        FloorMapActivity floor = (FloorMapActivity) Host.start(new Intent(Tours.home(), FloorMapActivity.class)
                .putExtra("extra_mansion_id", "OakHall").putExtra("extra_mansion_tour_name", "OakHallDemo"));
        assertTrue(Host.texts(floor).containsAll(List.of("1 Oak Staircase", "4 Nursery")));
    }

    @Test
    @Config(shadows = ShadowSwitches.class)
    public void advancedMapHasNearMeAListAndRoomSearch() throws Exception {
        // The switch selects the advanced map; without it the tour opens the Google map type, as
        // the next test checks.
        ShadowSwitches.set(R.bool.enable_advance_map_feature, true);
        Tours.allowLocation();
        TourActivity tour = openElmHouseTour();
        Intent mapIntent = tap(tour, R.id.tour_navigation_map_button);
        TourMapActivity map = (TourMapActivity) Host.start(mapIntent);
        assertTrue(content(map) instanceof TourMapViewFragment);
        // One circle for each of the tour's 4 rooms plus one more.
        assertEquals(4 + 1, map(map).getCircles().size());

        map.findViewById(R.id.floor_navigation_extra_button).performClick();
        AlertDialog nearMe = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] places = map.getResources().getStringArray(R.array.near_me_menu_items);
        // The first near-me item opens a geo search for that place in lower case, sent to the
        // Google Maps app package.
        shadowOf(nearMe.getListView()).performItemClick(0);
        Intent search = Host.nextStarted(map, 2000);
        assertEquals(Uri.parse("geo:0,0?q=" + places[0].toLowerCase()), search.getData());
        assertEquals("com.google.android.apps.maps", search.getPackage());

        map.findViewById(R.id.toggle_button).performClick();
        Host.step(map);
        ExpandableListView rooms = map.findViewById(R.id.map_floor_item_list);
        // Two groups before the search; "gallery" leaves one group with one room in it.
        assertEquals(2, rooms.getExpandableListAdapter().getGroupCount());
        map.findViewById(R.id.floor_navigation_extra_button).performClick();
        SearchView searchView = map.findViewById(R.id.search);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        searchView.setQuery("gallery", true);
        Host.step(map);
        assertEquals(1, rooms.getExpandableListAdapter().getGroupCount());
        assertEquals(1, rooms.getExpandableListAdapter().getChildrenCount(0));
        rooms.expandGroup(0);
        // Flat position 1 is the first child under the expanded group 0, the Long Gallery, so the
        // tour returns on room 3.
        rooms.performItemClick(null, 1, 0);
        assertTrue(map.isFinishing());
        Host.returnResult(tour, mapIntent, map);
        Host.step(tour);
        assertEquals("3", tour.getSelectedRoomNumber());
    }

    @Test
    public void arrivingAtARoomOnTheMapMovesTheTourThereAndPlaysIt() throws Exception {
        Tours.allowLocation();
        TourActivity tour = openElmHouseTour();
        Intent mapIntent = tap(tour, R.id.tour_navigation_map_button);
        // With the advanced switch off, the map button asks for the Google map type.
        assertEquals(FloorMapActivity.MAP_TYPE_GOOGLE_MAP, mapIntent.getStringExtra(FloorMapActivity.INTENT_EXTRA_MAP_TYPE));
        FloorMapActivity floor = (FloorMapActivity) Host.start(mapIntent);
        GoogleMap map = map(floor);

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // The marker titled "2" is the cross point's, which is the marker whose info window is
        // tapped below.
        assertTrue(titles.containsAll(List.of("1 Entrance Hall", "2 Great Hall", "3 Long Gallery", "4 Blue Bedroom", "2")));
        assertEquals(4 + 1, map.getCircles().size());
        // The tour's KML route, drawn from the downloaded file.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        // Preview: the camera looks at the middle of all rooms.
        assertEquals(52.20530, map.getCameraPosition().target.latitude, 1e-4);
        // Out of preview before any fix: an empty location update, and a tap on the cross point's
        // info window, open nothing.
        floor.findViewById(R.id.extra_toggle_button).performClick();
        // A null location and a tap on the cross point's info window before any fix must both
        // leave the screen open.
        TourMapViewFragment mapView = (TourMapViewFragment) content(floor);
        mapView.onLocationChanged(null);
        mapView.onInfoWindowClick(map.getMarkers().get(titles.indexOf("2")));
        assertFalse(floor.isFinishing());

        // Arriving inside room 2's area closes the map with that room as the result.
        Tours.moveTo(floor, ROOM_2[0], ROOM_2[1]);
        assertTrue(floor.isFinishing());
        Host.returnResult(tour, mapIntent, floor);
        Host.step(tour);
        assertEquals("2", tour.getSelectedRoomNumber());
        assertEquals(State.Playing, tour.getAudioManager().getService("2").getState());
    }

    /** J33: a geo tour registers its rooms' geofences at its start; entering one reports it. */
    @Test
    public void aGeoTourRegistersItsRoomsGeofencesAtItsStart() throws Exception {
        Tours.allowLocation();
        openElmHouseTour();
        // Places the device in room 2, then idles the main looper so the geofence intents are
        // delivered.
        Tours.locate(ROOM_2[0], ROOM_2[1]);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> entered = new ArrayList<>();
        for (Intent service : shadowOf(Host.app()).getAllStartedServices()) {
            // Only starts of TourGeofenceIntentService are checked, and each must report an entry.
            if (TourGeofenceIntentService.class.getName().equals(service.getComponent().getClassName())) {
                GeofencingEvent event = GeofencingEvent.fromIntent(service);
                assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
                for (Geofence geofence : event.getTriggeringGeofences()) {
                    entered.add(geofence.getRequestId());
                }
            }
        }
        // Geofence request ids are room titles, and only the Great Hall (room 2) was entered.
        assertEquals(List.of("Great Hall"), entered);
        // One fence for each of the four rooms is registered when the tour starts.
        assertEquals("one fence per room", 4, TourGeofenceController.getInstance().getAllStopGeofences().size());
    }

    @Test
    public void aRoomOfTheNextSetOpensOnlyAfterItsCrossPoint() throws Exception {
        Tours.allowLocation();
        TourActivity tour = openElmHouseTour();
        // In room 3, away from the cross point: room 3 is in set 2 and the tour is still in set 1.
        Tours.moveTo(tour, 52.20550, 0.11935);
        // The tour stays on room 1 because room 3 belongs to a set the tour has not reached yet.
        assertEquals("1", tour.getSelectedRoomNumber());
        // The cross point moves the tour on to set 2.
        Tours.moveTo(tour, CROSS_POINT[0], CROSS_POINT[1]);
        // After passing the cross point, the same kind of move into room 3 selects it and plays
        // its audio.
        Tours.moveTo(tour, ROOM_3[0], ROOM_3[1]);
        assertEquals("3", tour.getSelectedRoomNumber());
        assertEquals(State.Playing, tour.getAudioManager().getService("3").getState());
    }

    @Test
    public void directionsToARoomAndTheDirectionsLineStartAtTheDevice() throws Exception {
        Tours.startServers();
        Tours.allowLocation();
        TourActivity tour = openElmHouseTour();
        // A device position south-west of every room, outside all their areas.
        double[] device = {52.20400, 0.11800};
        Tours.moveTo(tour, device[0], device[1]);

        Intent chooser = tap(tour, R.id.directions_button);
        Uri directions = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        // The start address comes from the device fix and is shown without trailing zeros
        // (52.204), while the destination keeps room 1's stored text (52.20500,0.11900).
        assertEquals("52.204,0.118", directions.getQueryParameter("saddr"));
        assertEquals("52.20500,0.11900", directions.getQueryParameter("daddr"));

        FloorMapActivity floor = (FloorMapActivity) Host.start(tap(tour, R.id.tour_navigation_map_button));
        GoogleMap map = map(floor);
        Tours.moveTo(floor, device[0], device[1]);
        // Polyline 0 is the KML route, so the directions line is the second one; the wait lasts up
        // to 5000 ms.
        assertTrue(Host.runUntil(floor, () -> map.getPolylines().size() == 2, 5000));
        List<LatLng> line = map.getPolylines().get(1).getPoints();
        // The line runs from the device to room 1, the room still selected.
        assertNear(device, line.get(0));
        assertNear(ROOM_1, line.get(line.size() - 1));
    }
}
