// Stand-in for Google Play services' ResolvableApiException: a failure the user can fix on a screen it names.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {

    private final int mStatusCode;
    private final PendingIntent mResolution;

    /**
     * @param resolution opens the screen where the user can fix the failure
     */
    public ResolvableApiException(Status status, PendingIntent resolution) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        mStatusCode = status.getStatusCode();
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Opens the resolution screen; its result reaches the activity's onActivityResult with the
     * given request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
