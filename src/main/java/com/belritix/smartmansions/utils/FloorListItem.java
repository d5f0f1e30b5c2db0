package com.belritix.smartmansions.utils;

/**
 * A room row of the floor lists (label, icon, floor name as the second line), or a floor header
 * that has a label only.
 */
public class FloorListItem extends SimpleListItem {
    // Room transcript.
    private String mExtraData;
    // Index of the room in the tour's room list.
    private int mRoomPosition;
    // "Yes", or "No" for a room that a demo tour does not open.
    private String mListItemAvailable;

    /**
     * Floor header.
     */
    public FloorListItem(String label) {
        this(label, 0, null, null, -1, null);
    }

    public FloorListItem(String label, int iconResId, String floorName, String availableText) {
        this(label, iconResId, floorName, null, -1, availableText);
    }

    public FloorListItem(String label, int iconResId, String floorName, String transcript,
                         int roomPosition, String availableText) {
        super(label, iconResId, floorName);
        mExtraData = transcript;
        mRoomPosition = roomPosition;
        mListItemAvailable = availableText;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public String getListItemAvailable() {
        return mListItemAvailable;
    }

    public int getRoomPosition() {
        return mRoomPosition;
    }
}
