package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows and hides the one progress dialog of a screen.
 */
public class DialogFactory {
    private static final String TAG = "DialogFactory";
    private ProgressDialog mProgressDialog;

    /**
     * @param message        text of the dialog; ignored when hiding
     * @param show           true shows the dialog (or updates the message of the one showing),
     *                       false dismisses it if it is showing
     * @param activity       the screen the dialog belongs to
     * @param cancelListener told when the user cancels the dialog
     */
    public void showProgressDialog(String message, boolean show, Activity activity,
                                   DialogInterface.OnCancelListener cancelListener) {
        if (show) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(message);
                return;
            }
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(message);
            mProgressDialog.setOnCancelListener(cancelListener);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window is already gone when the activity has been destroyed.
                FileLog.d(TAG, "Progress dialog already detached: " + e.getMessage());
            }
            mProgressDialog = null;
        }
    }
}
