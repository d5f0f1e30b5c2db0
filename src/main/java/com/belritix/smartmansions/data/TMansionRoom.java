package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * This stores information about a room of a mansion Contains information such
 * as the image and mp3 paths, the associated text, room titles and substops.
 */
public class TMansionRoom implements Parcelable {
    // Room number for the room.
    private String mRoomNumber = null;

    // Floor number for the room.
    private String mFloorNumber = null;

    // Floor name for the room.
    private String mFloorName = null;

    // Substops for this room.
    private ArrayList<TMansionSubstop> mSubstops = null;

    // Audio path for the room.
    private String mAudioPath = null;

    // Images path for the room.
    private String mImagePath = null;

    // Map path for this room.
    private String mMapPath = null;

    // The description for the room.
    private String mTranscript = null;

    // Title for the room.
    private String mRoomTitle = null;

    // Title for the substop category.
    private String mSubstopText = null;

    // Room Lattitude.
    private String mRoomLattitude = null;

    // Room Longitude.
    private String mRoomLongitude = null;

    // Room Auto audio flag.
    private String mRoomAutoAudio = null;

    // Room marker path.
    private String mRoomMarkerPath = null;

    // Room marker radius.
    private String mRoomMarkerRadius = null;

    // Text to be displayed when room is not
    // available to play.
    private String mAvailableText = null;

    // Number of times this stop has been played.
    private int mStopPlayCount = 0;

    // Stop Multi Play feature.
    private boolean mMultiPlay;

    // Stop actual set value.
    private int mSetValue = 0;

    /**
     * Class Constructor.
     */
    public TMansionRoom() {
        // Multi-play starts true, so canPlayStop allows replays until setMultiPlay receives
        // anything other than "1".
        mMultiPlay = true;
    }

    /**
     * Sets room attributes such as room number, floor number, etc
     * 
     * @param numberVal
     *            Room number.
     * @param floorNumberVal
     *            Floor number.
     * @param floorNameVal
     *            Floor name.
     * @param substopList
     *            Substop list.
     * @param audioFilePathVal
     *            Audio file path.
     * @param imageFilePathVal
     *            Image file path.
     * @param mapImagePath
     *            Map image path.
     * @param transcriptVal
     *            Description of Room
     * @param roomTitleVal
     *            Title for the Room.
     * @param substopTitleVal
     *            Title for the substop.
     * @param lattitudeVal
     *            Lattitude
     * @param longitudeVal
     *            Longitude
     * @param autoplayFlag
     *            Autoplay Flag
     * @param markerImagePath
     *            Marker Image path
     * @param markerImageRadius
     *            Marker Image radius.
     */
    public TMansionRoom(String numberVal, String floorNumberVal, String floorNameVal,
            ArrayList<TMansionSubstop> substopList, String audioFilePathVal,
            String imageFilePathVal, String mapImagePath, String transcriptVal,
            String roomTitleVal, String substopTitleVal, String lattitudeVal, String longitudeVal,
            String autoplayFlag, String markerImagePath, String markerImageRadius) {
        // The substop list is stored by reference, not copied. Later changes the caller makes to
        // it show up in this room.
        mRoomNumber = numberVal;
        mFloorNumber = floorNumberVal;
        mFloorName = floorNameVal;
        mSubstops = substopList;
        mAudioPath = audioFilePathVal;
        mImagePath = imageFilePathVal;
        mMapPath = mapImagePath;
        mTranscript = transcriptVal;
        mRoomTitle = roomTitleVal;
        mSubstopText = substopTitleVal;
        mRoomLattitude = lattitudeVal;
        mRoomLongitude = longitudeVal;
        mRoomAutoAudio = autoplayFlag;
        mRoomMarkerPath = markerImagePath;
        mRoomMarkerRadius = markerImageRadius;
    }

    /**
     * Class Constructor.
     * 
     * This constructor is used in for creting a Parcelable object. Order of
     * deserializing the parcel will be in the same order as it is being
     * serialized.
     */
    public TMansionRoom(Parcel in) {
        // Reads must follow writeToParcel field for field. For example, mTranscript comes before
        // mMapPath here because it is written first. Adding a field means adding it at the same
        // position in both places.
        mRoomNumber = in.readString();
        mFloorNumber = in.readString();
        mFloorName = in.readString();
        mAudioPath = in.readString();
        mImagePath = in.readString();
        mTranscript = in.readString();
        mMapPath = in.readString();
        mRoomTitle = in.readString();
        mSubstopText = in.readString();
        mRoomLattitude = in.readString();
        mRoomLongitude = in.readString();
        mRoomAutoAudio = in.readString();
        mRoomMarkerPath = in.readString();
        mRoomMarkerRadius = in.readString();
        mAvailableText = in.readString();
        // The ints follow all the strings, matching the write order.
        mStopPlayCount = in.readInt();
        mSetValue = in.readInt();
        mMultiPlay = in.readInt() == 1;
        // readList fills the list passed in, using this class's loader to rebuild each substop. A
        // room written with a null substop list comes back with an empty list, not null.
        mSubstops = new ArrayList<TMansionSubstop>();
        in.readList(mSubstops, getClass().getClassLoader());
    }

    public String getRoomNumber() {
        return mRoomNumber;
    }

    public void setRoomNumber(String mRoomNumber) {
        this.mRoomNumber = mRoomNumber;
    }

    public String getFloorNumber() {
        return mFloorNumber;
    }

    public void setFloorNumber(String mFloorNumber) {
        this.mFloorNumber = mFloorNumber;
    }

    public String getFloorName() {
        return mFloorName;
    }

    public void setFloorName(String mFloorName) {
        this.mFloorName = mFloorName;
    }

    public String getRoomTitle() {
        return mRoomTitle;
    }

    public void setRoomTitle(String mRoomTitle) {
        this.mRoomTitle = mRoomTitle;
    }

    public ArrayList<TMansionSubstop> getSubstops() {
        return mSubstops;
    }

    public void setSubstops(ArrayList<TMansionSubstop> mSubstops) {
        this.mSubstops = mSubstops;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String mAudioPath) {
        this.mAudioPath = mAudioPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public String getTranscript() {
        return mTranscript;
    }

    public void setTranscript(String mTranscript) {
        this.mTranscript = mTranscript;
    }

    public String getMapPath() {
        return mMapPath;
    }

    public void setMapPath(String mapPath) {
        this.mMapPath = mapPath;
    }

    public String getSubstopText() {
        return mSubstopText;
    }

    public void setSubstopText(String substopTitle) {
        this.mSubstopText = substopTitle;
    }

    public String getRoomLattitude() {
        return mRoomLattitude;
    }

    public void setRoomLattitude(String lattitude) {
        this.mRoomLattitude = lattitude;
    }

    public String getRoomLongitude() {
        return mRoomLongitude;
    }

    public void setRoomLongitude(String longitude) {
        this.mRoomLongitude = longitude;
    }

    public boolean getRoomAutoplayFeature() {
        if (TextUtils.isEmpty(mRoomAutoAudio)) {
            return false;
        }
        // Autoplay is on only for the exact text "1". Null, empty, "0" or "true" all give false.
        if (mRoomAutoAudio.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    public void setRoomAutoplayFeature(String flag) {
        this.mRoomAutoAudio = flag;
    }

    public String getRoomMarkerPath() {
        return mRoomMarkerPath;
    }

    public void setRoomMarkerPath(String markerPath) {
        this.mRoomMarkerPath = markerPath;
    }

    public String getRoomMarkerRadius() {
        return mRoomMarkerRadius;
    }

    public void setRoomMarkerRadius(String markerRadius) {
        this.mRoomMarkerRadius = markerRadius;
    }

    public void setRoomStopAvailableText(String txt) {
        this.mAvailableText = txt;
    }

    public String getRoomStopAvailableText() {
        return this.mAvailableText;
    }

    /************************ Code for Set Mode ******************************/
    // Play count of the stop, kept as a counter instead of a flag.
    public void setStopPlayCount(int playCount) {
        FileLog.d("DEBUG", "setStopPlayCount for room number " + mRoomNumber
                + " stopPlayCount " + playCount);

        // Any int is accepted; canPlayStop only distinguishes counts below 1 from the rest.
        mStopPlayCount = playCount;
    }

    public int getStopPlayCount() {
        return mStopPlayCount;
    }

    public void setMultiPlay(String feature) {
        // Multi-play follows the same rule: only "1" turns it on. Null, empty, "0" or "yes" turn
        // it off.
        if ((TextUtils.isEmpty(feature))
                || (feature.equalsIgnoreCase("1") == false)) {
            mMultiPlay = false;
        } else {
            mMultiPlay = true;
        }

    }

    public boolean getMultiplayFeature() {
        return mMultiPlay;
    }

    // checks if this stop is a candidate to be played: either it has not been
    // played yet or the "multiplay" attribute allows playing it again.
    public boolean canPlayStop() {
        // A stop is playable if it has not been played yet (count below 1) or multi-play is on.
        // For example, count 2 with multi-play off gives false; count 0 always gives true.
        if (mStopPlayCount < 1 || mMultiPlay == true)
            return true;
        return false;
    }

    public void setSetValue(int value) {
        mSetValue = value;
    }

    public int getSetValue() {
        return mSetValue;
    }

    /************ End code for set mode ***********************/

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Method for returning the debugging information.
     */
    @Override
    public String toString() {
        return "Room Number :" + mRoomNumber + "\nRoom Lattitude :"
                + mRoomLattitude + "\nRoom Longitude :" + mRoomLongitude
                + "\nRoom AutoAudio :" + mRoomAutoAudio + "\nRoom MarkerPath :"
                + mRoomMarkerPath + "\nRoom MarkerRadius :"
                + mRoomMarkerRadius + "\nRoom Played Count :" + mStopPlayCount
                + "\nRoom Multi play Feature :" + mMultiPlay + "\n";
    }

    /**
     * Method for writing room stop objects to a parcel. Order of serializing
     * should be in the same order as it is being deserialized.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with TMansionRoom(Parcel); changing the order here without
        // changing it there shifts every following field.
        dest.writeString(mRoomNumber);
        dest.writeString(mFloorNumber);
        dest.writeString(mFloorName);
        dest.writeString(mAudioPath);
        dest.writeString(mImagePath);
        dest.writeString(mTranscript);
        dest.writeString(mMapPath);
        dest.writeString(mRoomTitle);
        dest.writeString(mSubstopText);
        dest.writeString(mRoomLattitude);
        dest.writeString(mRoomLongitude);
        dest.writeString(mRoomAutoAudio);
        dest.writeString(mRoomMarkerPath);
        dest.writeString(mRoomMarkerRadius);
        dest.writeString(mAvailableText);
        dest.writeInt(mStopPlayCount);
        dest.writeInt(mSetValue);
        dest.writeInt(mMultiPlay ? 1 : 0);
        // Substops go last, so each element must be something writeList can write to a Parcel.
        dest.writeList(mSubstops);
    }

    /**
     * Parcellable API creator for room stop objects
     */
    public static final Parcelable.Creator<TMansionRoom> CREATOR = new Parcelable.Creator<TMansionRoom>() {

        @Override
        public TMansionRoom createFromParcel(Parcel in) {
            // Used by the Parcelable framework to rebuild rooms in the field order of
            // writeToParcel.
            return new TMansionRoom(in);
        }

        @Override
        public TMansionRoom[] newArray(int size) {
            return new TMansionRoom[size];
        }
    };

    public void clear() {

        // Each substop is cleared before the list is dropped, so anyone else holding the same list
        // or substops sees them emptied. Null entries are skipped.
        if (mSubstops != null) {
            for (TMansionSubstop sub : mSubstops) {
                if (sub != null) {
                    sub.clear();
                }
            }
            mSubstops.clear();
        }

        // Title, play count, multi-play and set value are not reset here.
        mRoomNumber = null;

        mFloorNumber = null;

        mFloorName = null;

        mSubstops = null;

        mAudioPath = null;

        mImagePath = null;

        mTranscript = null;

        mMapPath = null;

        mSubstopText = null;

        mRoomLattitude = null;

        mRoomLongitude = null;

        mRoomAutoAudio = null;

        mRoomMarkerPath = null;

        mRoomMarkerRadius = null;

        mAvailableText = null;
    }

}
