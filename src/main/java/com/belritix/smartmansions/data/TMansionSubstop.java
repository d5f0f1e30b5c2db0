package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This stores information about a substop of a room: its media paths, name, number and text.
 * Rooms write their substops to a parcel, so this is Parcelable.
 */
public class TMansionSubstop implements Parcelable {
    // Audio path for the substop.
    private String mAudioPath = null;

    // Image path for the substop.
    private String mImagePath = null;

    // Name of the substop.
    private String mSubstopName = null;

    // Number of the substop.
    private String mSubstopNumber = null;

    // The description for the substop.
    private String mTranscript = null;

    // Main stop the substop belongs to.
    private String mRoomStop = null;

    // Text of the main stop.
    private String mMainstopText = null;

    public TMansionSubstop() {
    }

    private TMansionSubstop(Parcel in) {
        // Same order as writeToParcel.
        mAudioPath = in.readString();
        mImagePath = in.readString();
        mSubstopName = in.readString();
        mSubstopNumber = in.readString();
        mTranscript = in.readString();
        mRoomStop = in.readString();
        mMainstopText = in.readString();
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

    public String getSubstopName() {
        return mSubstopName;
    }

    public void setSubstopName(String mSubstopName) {
        this.mSubstopName = mSubstopName;
    }

    public String getSubstopNumber() {
        return mSubstopNumber;
    }

    public void setSubstopNumber(String mSubstopNumber) {
        this.mSubstopNumber = mSubstopNumber;
    }

    public String getTranscript() {
        return mTranscript;
    }

    public void setTranscript(String mTranscript) {
        this.mTranscript = mTranscript;
    }

    public void setRoomStop(String mRoomStop) {
        this.mRoomStop = mRoomStop;
    }

    public void setMainstopText(String mMainstopText) {
        this.mMainstopText = mMainstopText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAudioPath);
        dest.writeString(mImagePath);
        dest.writeString(mSubstopName);
        dest.writeString(mSubstopNumber);
        dest.writeString(mTranscript);
        dest.writeString(mRoomStop);
        dest.writeString(mMainstopText);
    }

    public static final Parcelable.Creator<TMansionSubstop> CREATOR = new Parcelable.Creator<TMansionSubstop>() {

        @Override
        public TMansionSubstop createFromParcel(Parcel in) {
            return new TMansionSubstop(in);
        }

        @Override
        public TMansionSubstop[] newArray(int size) {
            return new TMansionSubstop[size];
        }
    };

    public void clear() {
        mAudioPath = null;
        mImagePath = null;
        mSubstopName = null;
        mSubstopNumber = null;
        mTranscript = null;
        mRoomStop = null;
        mMainstopText = null;
    }
}
