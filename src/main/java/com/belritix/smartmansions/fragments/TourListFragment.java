/*
 * Shows one tour's rooms as an expandable list grouped by floor, filters it by search, and returns
 * the user's choice to the hosting TourMapActivity. onViewCreated loads the room list from the
 * user's ride or from the mansion's tour, depending on a boolean resource. It then builds the
 * header and child lists with prepareListData and hands them to MapExpandableListAdapter. Tapping
 * a row finishes the activity with that room's index, tapping a row's icon opens its transcript,
 * and onSearchExecuted rebuilds both lists from the matching rooms. In tour type 1, rows whose
 * availability text is "No" show a buy-tour dialog instead, and its OK button finishes the
 * activity with a buy command.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.tools.MapExpandableListAdapter;
import com.belritix.smartmansions.tools.OnChildIconClickListener;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourListFragment extends Fragment
        implements OnChildIconClickListener, TourMapActivity.SearchExecuted {

    private static final String TAG = "TourListFragment";

    /**
     * One header item per floor group; its label is the key into listChildData. Search clears and
     * refills both lists in place, and prepareListData replaces them, so every rebuild is followed
     * by passing them to the adapter again.
     */
    List<FloorListItem> listHeaderData;
    /**
     * Maps a floor name to that floor's rows; each row carries its room's index in roomArrayList.
     */
    HashMap<String, List<FloorListItem>> listChildData;
    private Activity mContext;
    private MapExpandableListAdapter mListAdapter;
    private ExpandableListView mExpListView;
    private LinearLayout mEmptyView;
    private String mMansionId;
    /**
     * Index in roomArrayList of the room currently playing; that room's row gets the current-audio
     * icon instead of the transcript icon.
     */
    private int mRoomPosition;
    private String mFloorName;
    private String mTourName;
    private Button mBackButton;
    /**
     * Gate for icon taps: showTranscript sets it false when a popup opens, and onResume sets it
     * true again, so repeated taps launch only one popup.
     */
    private boolean visitTranscript;
    /**
     * A value of 1 turns on the demo checks for unavailable rooms.
     */
    private int mTourType = 0;
    private ArrayList<TMansionRoom> roomArrayList;


    /**
     * Leaves the mansion id and tour name null, so onViewCreated keeps roomArrayList null and the
     * list stays empty.
     */
    public TourListFragment() {
    }

    /**
     * roomPosition marks the room shown as playing; tourType 1 marks a demo tour.
     */
    public TourListFragment(String mansionId, String tourName, int roomPosition, String floorName, int tourType) {
        mTourName = tourName;
        mMansionId = mansionId;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
        mTourType = tourType;
        visitTranscript = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_map_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SmartMansionApplication app;

        // Track this visit.
        if (getActivity() != null) {
            app = (SmartMansionApplication) getActivity().getApplication();
            app.getInstrumentation().visitScreen(TAG);
            app.getInstrumentation().event(TAG, mFloorName);
        }

        mContext = getActivity();
        // The list is skipped only when both the id and the name are empty; if the ride or tour is
        // not found, roomArrayList stays null and the list is empty.
        if (TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName)) {
            roomArrayList = null;
        } else if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            TRide tRide = (((SmartMansionApplication) getActivity().getApplication()).
                    getSmartMansionApp().getUser().findTourByName(mTourName));
            if (tRide != null) {
                roomArrayList = tRide.getRoomList();
            }
        } else {
            TTour tTour = (((SmartMansionApplication) getActivity().getApplication()).
                    getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName));
            if (tTour != null) {
                roomArrayList = tTour.getRoomList();
            }
        }
        ((TourMapActivity) getActivity()).setSearchExcutedListener(this);
        mExpListView = (ExpandableListView) view.findViewById(R.id.map_floor_item_list);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mBackButton = (Button) view.findViewById(R.id.button_back);
        // Restores the full list after a search, the same way an empty query does.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareListData();
                showEmptyView(false);
                mListAdapter.setListDataHeader(listHeaderData);
                mListAdapter.setListDataChild(listChildData);
                mListAdapter.notifyDataSetChanged();
            }
        });
        // Runs before the adapter is built, so the adapter starts with non-null lists even when
        // roomArrayList is null.
        prepareListData();
        mListAdapter = new MapExpandableListAdapter(getActivity(), listHeaderData, listChildData, this);
        mExpListView.setAdapter(mListAdapter);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                onChildItemClick(groupPosition, childPosition);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables icon taps after returning from a transcript popup.
        visitTranscript = true;
    }

    public void onChildItemClick(int groupPosition, int childPosition) {
        FileLog.d(TAG, "onChildItemClick called for Child Position " + childPosition + "& Group Position " + groupPosition);
        if (listChildData != null && !listChildData.isEmpty()
                && listHeaderData != null && roomArrayList != null) {
            // groupPosition indexes listHeaderData, and the header's label is the key used to find
            // the floor's rows.
            String label = listHeaderData.get(groupPosition).getMenuItemLabel();

            FloorListItem item = listChildData.get(label).get(childPosition);

            // Demo tours: rooms marked as unavailable prompt the user to buy the tour
            if ((mTourType == 1) && (item.getListItemAvailable() != null
                    && item.getListItemAvailable().equalsIgnoreCase("No"))) {
                sendEventTracking("Demo Floor List Selection", String.valueOf(childPosition));
                showBuyTourPopup();
            } else {
                // Uses the row's stored room index rather than childPosition, so a search result
                // still maps back to its place in the full room list.
                goToRoom(item.getRoomPosition());
            }
        }
    }

    /**
     * The caller receives RESULT_OK with "extra_room_position" set to the room's index in
     * roomArrayList, and this activity then closes.
     */
    private void goToRoom(int roomPosition) {
        if (mContext != null) {
            Intent resIntent = new Intent();
            resIntent.putExtra("extra_room_position", roomPosition);
            mContext.setResult(Activity.RESULT_OK, resIntent);
            mContext.finish();
        }
    }

    /* Send Event to Tracking Server*/
    protected boolean sendEventTracking(String actionStr, String optionalLable) {

        // Checks getContext() but sends through mContext's application.
        if (getContext() != null) {
            return ((SmartMansionApplication) mContext.getApplication()).
                    getInstrumentation().event(actionStr, optionalLable);
        } else {
            return false;
        }
    }

    /**
     * Starts a new header each time a room's floor differs from the previous room's floor. For
     * example, floors [A, A, B, A] give headers A, B, A, while the map holds A with three rows and
     * B with one, so both A headers show the same rows.
     */
    private void prepareListData() {
        listHeaderData = new ArrayList<>();
        listChildData = new HashMap<>();

        if (roomArrayList == null) {
            return;
        }

        // Starting empty makes the first room always open a header.
        String floorName = "";
        for (TMansionRoom room : roomArrayList) {
            if (TextUtils.isEmpty(floorName) || !floorName.equals(room.getFloorName())) {
                listHeaderData.add(new FloorListItem(room.getFloorName()));
                listChildData.put(room.getFloorName(), prepareChildListData(
                        room.getFloorName()));
            }
            floorName = room.getFloorName();
        }
    }

    /**
     * Scans the whole room list for each floor and matches floor names without regard to case.
     * Each row is labelled "roomNumber title" and keeps the room's list index i.
     */
    private List<FloorListItem> prepareChildListData(String fName) {
        List<FloorListItem> list = new ArrayList<>();
        for (int i = 0; i < roomArrayList.size(); i++) {
            TMansionRoom room = roomArrayList.get(i);
            String name = room.getRoomTitle();
            String roomNo = room.getRoomNumber();
            if (!TextUtils.isEmpty(fName) && fName.equalsIgnoreCase(room.getFloorName())) {
                list.add(getRoomChildItem(roomNo + " " + name, i, room.getFloorName(),
                        room.getTranscript(), room.getRoomStopAvailableText()));
            }
        }
        return list;
    }

    private FloorListItem getRoomChildItem(String name, int pos, String fName, String transcript,
                                           String roomAvailable) {
        // Only the row whose index equals mRoomPosition is marked as playing; the icon is chosen
        // here.
        boolean isPlaying = (pos == mRoomPosition);
        return new FloorListItem(name,
                (isPlaying) ? R.drawable.icon_current_audio_tour : R.drawable.icon_transcript,
                fName, transcript, pos, roomAvailable);
    }

    @Override
    public void onChildIconClicked(int groupPosition, int childPosition) {
        // Ignored while a transcript popup opened from this screen is still pending, that is,
        // until onResume.
        if (visitTranscript) {
            goToRoomTranscript(groupPosition, childPosition);
        }

    }

    private void goToRoomTranscript(int groupPosition, int childPosition) {
        FileLog.d(TAG, "goToRoomTranscript called for childPosition " + childPosition + " Group Position " + groupPosition);
        if (listChildData != null && !listChildData.isEmpty() && listHeaderData != null) {
            // The same header-label lookup as a row tap; the transcript text travels in the item's
            // extra data.
            String label = listHeaderData.get(groupPosition).getMenuItemLabel();
            FloorListItem item = listChildData.get(label).get(childPosition);

            FileLog.d(TAG, "goToRoomTranscript for Room Number " + item.getExtraData());

            if ((mTourType == 1) && (item.getListItemAvailable() != null
                    && item.getListItemAvailable().equalsIgnoreCase("No"))) {
                sendEventTracking("Demo Floor List Selection", String.valueOf(childPosition));
                // Keeps icon taps enabled, since no transcript popup is opened on this path.
                visitTranscript = true;
                showBuyTourPopup();
            } else {
                showTranscript(item.getExtraData());
            }
        }

    }

    private void showTranscript(String transcript) {
        FileLog.d(TAG, "showTranscript with data : " + transcript);
        if (!TextUtils.isEmpty(transcript)) {
            // Cleared before launching so that further taps are ignored until onResume.
            visitTranscript = false;
            TranscriptPopupActivity.launchPopup(mContext, transcript);
        } else {
            FileLog.d(TAG, "transcript is empty");
        }
    }

    @Override
    public void onSearchExecuted(String text) {
        FileLog.d(TAG, "onSearchExecuted with query : " + text);

        /*update the adapter with filtered floor Items*/
        if (!TextUtils.isEmpty(text)) {
            // clear the All Floor List Items
            listHeaderData.clear();
            listChildData.clear();

            // Get searched Items list
            SparseArray<TMansionRoom> searchedData = getSearchedRoom(text);

            // With no matches, the empty view replaces the list, and the cleared lists are still
            // passed to the adapter below.
            if (searchedData.size() <= 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
                String floorName = "";
                // SparseArray iterates its keys in ascending order, so matches keep their original
                // room order and group into floors the same way prepareListData does.
                for (int i = 0; i < searchedData.size(); i++) {
                    int pos = searchedData.keyAt(i);
                    TMansionRoom room = searchedData.get(pos);
                    if (TextUtils.isEmpty(floorName) || !floorName.equals(room.getFloorName())) {
                        listHeaderData.add(new FloorListItem(room.getFloorName()));
                        listChildData.put(room.getFloorName(), prepareSearchChildListData(
                                room.getFloorName(), searchedData));
                    }
                    floorName = room.getFloorName();

                }
            }
        } else {
            // To back to complete data when query is empty
            prepareListData();
            showEmptyView(false);
        }

        // refresh the list
        mListAdapter.setListDataHeader(listHeaderData);
        mListAdapter.setListDataChild(listChildData);
        mListAdapter.notifyDataSetChanged();
    }

    /*Return the Searched Room Data*/
    private SparseArray<TMansionRoom> getSearchedRoom(String query) {
        String queryData = "";
        SparseArray<TMansionRoom> searchedRoom = new SparseArray<TMansionRoom>();
        if (roomArrayList == null) {
            return searchedRoom;
        }

        if (!TextUtils.isEmpty(query)) {
            queryData = query.toLowerCase();
        }

        // compare the query with complete list data
        try {

            for (int i = 0; i < roomArrayList.size(); i++) {
                TMansionRoom room = roomArrayList.get(i);
                String name = room.getRoomTitle();
                String roomNumber = room.getRoomNumber();
                String transcript = room.getTranscript();
                String fName = room.getFloorName();

                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(queryData)) {
                    searchedRoom.put(i, room);
                }
                if (!TextUtils.isEmpty(roomNumber) && roomNumber.toLowerCase().contains(queryData)) {
                    searchedRoom.put(i, room);
                }
                if (!TextUtils.isEmpty(transcript) && transcript.toLowerCase().contains(queryData)) {
                    searchedRoom.put(i, room);
                }
                if (!TextUtils.isEmpty(fName) && fName.toLowerCase().contains(queryData)) {
                    searchedRoom.put(i, room);
                }
            }
        } catch (Exception e) {
            FileLog.d(TAG, "Something wend wrong while preparing search list" + e);
        }
        return searchedRoom;
    }

    /*Searched Floor items */
    private List<FloorListItem> prepareSearchChildListData(String fName, SparseArray<TMansionRoom> searchedData) {
        List<FloorListItem> list = new ArrayList<>();
        for (int i = 0; i < searchedData.size(); i++) {
            int pos = searchedData.keyAt(i);
            TMansionRoom room = searchedData.get(pos);
            String name = room.getRoomTitle();
            String roomNo = room.getRoomNumber();
            if (!TextUtils.isEmpty(fName) && fName.equalsIgnoreCase(room.getFloorName())) {
                list.add(getRoomChildItem(roomNo + " " + name, pos, room.getFloorName(),
                        room.getTranscript(), room.getRoomStopAvailableText()));
            }
        }
        return list;
    }

    /**
     * true shows the empty view in place of the list; false shows the list again.
     */
    private void showEmptyView(boolean status) {
        if (status) {
            mEmptyView.setVisibility(View.VISIBLE);
            mExpListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mExpListView.setVisibility(View.VISIBLE);
        }
    }

    /* Show Buy Tour Option popup to User*/
    private void showBuyTourPopup() {
        // The dialog needs an attached activity; otherwise nothing is shown and the tap does
        // nothing.
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.buy_tour_message));
            builder.setNeutralButton(getString(R.string.popup_button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent resIntent = new Intent();
                            // The caller receives RESULT_OK with "extra_tour_buy_command" set to
                            // true instead of a room position.
                            resIntent.putExtra("extra_tour_buy_command", true);
                            getActivity().setResult(Activity.RESULT_OK, resIntent);
                            getActivity().finish();
                        }
                    });
            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
