/*
 * Applies the most recent duration and position from setParams to a seek bar and sets a pause icon
 * on an image view. Because it touches views, it has to run on the UI thread.
 */
package com.belritix.smartmansions.musicplayer;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.utils.FileLog;

public class PlayerProgressRunnable implements Runnable {

    public SeekBar mBarToUpdate = null;
    public ImageView mImageToUpdate = null;
    private int mDuration;
    private String mStringDuration;
    private int mCurrentPosition;
    /**
     * While true, run still updates the maximum but leaves the progress alone, so the thumb the
     * user is dragging does not jump.
     */
    public boolean mTrackingTouchFlag = false;

    public PlayerProgressRunnable(SeekBar seekBar, ImageView imageView) {
        if (AppConfig.DEBUG) {
            FileLog.d("", "Progress bar to update mBarToUpdate :" + seekBar.getId());
        }
        mBarToUpdate = seekBar;
        mImageToUpdate = imageView;
    }

    /**
     * Values are in milliseconds; mStringDuration is the plain decimal form and only appears in
     * the debug log.
     */
    public void setParams(int duration, int currentPosition) {
        mDuration = duration;
        mStringDuration = String.format("%s", mDuration);
        if (AppConfig.DEBUG) {
            FileLog.d("", "mStringDuration :" + mStringDuration);
        }
        mCurrentPosition = currentPosition;
    }

    /**
     * The maximum is set before the progress, so a position up to the new duration is not clipped
     * by an older, smaller maximum. The pause icon is set again on every run.
     */
    @Override
    public void run() {
        if (mBarToUpdate != null) {
            if (AppConfig.DEBUG) {
                FileLog.d("DEBUGGING", "Updating bar in run method to update mBarToUpdate :" + mBarToUpdate.getId());
            }
            mBarToUpdate.setMax(mDuration);
        }

        if (mBarToUpdate != null && !mTrackingTouchFlag) {
            mBarToUpdate.setProgress(mCurrentPosition);
        }
        if (mImageToUpdate != null) {
            mImageToUpdate.setBackgroundResource(R.drawable.icon_pause);
        }
    }
}
