/*
 * Shows the rooms of one floor as a list and reports the chosen room back to the host activity as
 * an activity result. A room can be chosen by tapping it or by reaching its geofence. In a demo
 * tour, tapping a room marked unavailable opens a dialog whose OK button returns a buy command
 * instead. The fragment registers with TourGeofenceTracker in onStart and unregisters in onStop,
 * so geofence and cross-point callbacks arrive only while it is started. Cross points raise the
 * tour's ongoing set value. When the set feature is enabled, that value decides which room
 * geofences may trigger navigation.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.FloorMapListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.ArrayList;
import java.util.Locale;

public class FloorListFragment extends ListFragment implements GeofenceTrackerListner {

    private static final String TAG = "FloorMapListView";
    /**
     * List positions double as room positions: the tapped index is returned as
     * extra_room_position.
     */
    private ArrayList<FloorListItem> mRoomDetails;
    private String mFloorName;
    private int mRoomPosition;

    private FloorMapListAdapter mFloorListAdapter;
    private Activity mActivity;
    /**
     * Stays 0 unless the four-argument constructor supplies a tour type.
     */
    private int mTourType = 0;

    public FloorListFragment(){}

    public FloorListFragment(ArrayList<FloorListItem> roomDetails, int roomPosition ,String floorName ) {
        mRoomDetails = roomDetails;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
    }

    public FloorListFragment(ArrayList<FloorListItem> roomDetails, int roomPosition ,String floorName , int tourType) {
        mRoomDetails = roomDetails;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
        mTourType = tourType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.floor_map_list_fragment, container, false);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. The start and navigation code checks it for null.
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mActivity != null) {
            ((SmartMansionApplication)mActivity.getApplication()).getInstrumentation().visitScreen(TAG);
            ((SmartMansionApplication)mActivity.getApplication()).getInstrumentation().event(TAG, mFloorName);
            // A fresh adapter is built on every onStart over the same list.
            mFloorListAdapter = new FloorMapListAdapter(mActivity, R.layout.floor_map_room_list_item, mRoomDetails);
            setListAdapter(mFloorListAdapter);

            // Scrolls so the current room appears with up to two rows above it. For example,
            // position 5 selects row 3, position 3 selects row 1, and position 2 selects row 2.
            if(mRoomPosition >= 3) {
                getListView().setSelection(mRoomPosition - 2);
            } else  {
                getListView().setSelection(mRoomPosition);
            }
        }

        if(TourGeofenceTracker.getInstance() != null)
            TourGeofenceTracker.getInstance().addListner(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        if(TourGeofenceTracker.getInstance() != null)
            TourGeofenceTracker.getInstance().removeListner(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Indexes the backing list directly, so the rows must stay in the same order as
        // mRoomDetails.
        FloorListItem item = mRoomDetails.get(position);
        // tour type 1 is the demo tour; unavailable rooms prompt a purchase
        if(mTourType == 1 && item.getListItemAvailable() != null && item.getListItemAvailable().equalsIgnoreCase("No")) {
            sendEventTracking("Demo Floor List Selection", String.valueOf(position));
            showBuyTourPopup();
        } else {
            sendEventTracking("Floor List Selection", String.valueOf(position));
            goToRoom(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter and drops the reference once the fragment is destroyed.
        if(mFloorListAdapter != null) {
            mFloorListAdapter.clear();
            mFloorListAdapter = null;
        }
    }


    /**
     * Navigates only when all of these hold: the host is a FloorMapActivity with a tour, the index
     * is within the room list, and the room can play. With enable_set_feature on, the room's set
     * value must also equal the ongoing one. For example, ongoing 2 and room set 3 leaves the
     * screen as it is. Before navigating, the room's stop play count is incremented.
     */
    private void checkAndGoToRoom(int position) {
        if(FloorMapActivity.class.isInstance(mActivity)) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TMansionRoom room = getRoom(position,tour);
                if (room != null) {
                    FileLog.v(TAG, " checkAndGoToRoom for position :" + position + " & Can Play Stop: " + room.canPlayStop() + " & setValue: "+ tour.getOngoingSetValue() + " room set value:"+room.getSetValue());
                    boolean isSetValueValid = true;
                    if(getResources().getBoolean(R.bool.enable_set_feature)) {
                        isSetValueValid = tour.getOngoingSetValue() == room.getSetValue();
                    }

                    if(room.canPlayStop() && isSetValueValid){
                        room.setStopPlayCount(room.getStopPlayCount() + 1);
                        goToRoom(position);
                    }
                }
            }
        }
    }


    /**
     * Returns the position to the caller through the activity result and closes the screen.
     * Nothing happens if no activity was cached.
     */
    private void goToRoom(int position){
        if(mActivity != null) {
            Intent i = new Intent();
            i.putExtra("extra_room_position", position);
            mActivity.setResult(Activity.RESULT_OK, i);
            mActivity.finish();
        }
    }

    /**
     * Both tracking helpers cast the application context and return the instrumentation result.
     * They need an attached activity.
     */
    protected boolean sendEventTracking(String category, String action) {
        return ((SmartMansionApplication)getActivity().getApplicationContext()).getInstrumentation().event(category, action);
    }

    protected boolean sendClickEventTracking(String category, String action) {
        return ((SmartMansionApplication)getActivity().getApplicationContext()).getInstrumentation().buttonClick(category, action);
    }


    private void showBuyTourPopup() {
        // Without this guard, building the dialog would need an activity that a detached fragment
        // does not have.
        if(!isAdded() || getActivity() == null)
            return;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getString(R.string.buy_tour_message));
        alertBuilder.setNeutralButton(getString(R.string.popup_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The buy flag replaces a room position in the result, so the caller can tell the
                // two outcomes apart.
                Intent i = new Intent();
                i.putExtra("extra_tour_buy_command", true);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });
        Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
        AlertDialog dialog = alertBuilder.create();
        dialog.show();

    }

    /**
     * Location updates are ignored here. Only geofence and cross-point events matter.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onGeofenceReached(int position) {
        FileLog.d(TAG, "onGeofenceReached called for position " + position);
        checkAndGoToRoom(position);
    }

    /**
     * Parses the cross point's toSet string and only ever raises the ongoing set value. For
     * example, ongoing 2 with toSet "3" becomes 3 and a toast is shown. With toSet "1" the value
     * stays 2. A non-numeric value is only logged.
     */
    @Override
    public void onCrossPointReached(int position) {
        if(FloorMapActivity.class.isInstance(mActivity)) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TCrossPoint crossPoint = getCrossPoint(position,tour);
                if(crossPoint != null && !TextUtils.isEmpty(crossPoint.getToSet())) {
                    try {
                        int toSetValue = Integer.parseInt(crossPoint.getToSet());
                        FileLog.d(TAG, "onCrossPointReached called with setValue :" + tour.getOngoingSetValue() + " &toSet: " + toSetValue);
                        if(tour.getOngoingSetValue() < toSetValue) {
                            tour.setOngoingSetValue(toSetValue);
                            Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", tour.getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition"+e.getMessage());
                    }

                }
            }
        }
    }

    /**
     * Returns null when the tour is null, its room list is null or empty, or the index is past the
     * end.
     */
    public TMansionRoom getRoom(int roomIndex, TTour tour){
        if(tour != null){
            ArrayList<TMansionRoom> rooms = tour.getRoomList();
            if(rooms != null && !rooms.isEmpty() && rooms.size() > roomIndex)
                return rooms.get(roomIndex);
            else
                return null;
        }else
            return null;
    }


    /**
     * Uses the same bounds rules as getRoom, applied to the tour's cross-point list.
     */
    public TCrossPoint getCrossPoint(int crossPointIndex,TTour tour){
        if(tour != null){
            ArrayList<TCrossPoint> crossPoints = tour.getCrossPointList();
            if(crossPoints != null && !crossPoints.isEmpty() && crossPoints.size() > crossPointIndex)
                return crossPoints.get(crossPointIndex);
            else
                return null;
        }else
            return null;
    }
}
