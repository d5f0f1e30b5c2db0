/*
 * Starts ApplicationStartupService with the content storage path and a ResultReceiver, then, when
 * the service reports back, rebuilds the in-memory tour data and tells the listener whether the
 * tours were prepared. SmartMansion.onCreate must have run first, since the path it sends is set
 * there.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.belritix.smartmansions.utils.ApplicationStartupService;
import com.belritix.smartmansions.utils.FileLog;

/**
 * @brief Starts the service that copies and unzips the tours and reports the result to a listener.
 */
public class TourUnzipManager {

    private static final String TAG = "TourUnzipManager";

    private Application mApp;

    private TourInitializationListener tourInitializationListener;

    public TourUnzipManager(Application app, TourInitializationListener listener) {
        // The listener must be non-null: both result branches call it without a check.
        mApp = app;
        tourInitializationListener = listener;
    }

    /** This method is used to initiate the service to unzip the tour from assets folder */
    public void copyAndUnzipTour() {
        final Intent startServiceIntent = new Intent(mApp, ApplicationStartupService.class);
        startServiceIntent.putExtra("extra_data", SmartMansion.getContentStoragePath());
        // With a null handler the result is not posted to a Handler, so onReceiveResult runs on
        // the thread that delivers it.
        startServiceIntent.putExtra("result_receiver", new ResultReceiver(null) {
            static final String TAG = "SmartMansionApplication Result Receiver ";

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Codes other than 0 and -1 are ignored and the listener is not called.
                switch (resultCode) {
                    // Code 0 rebuilds the room lists before notifying, so the listener sees data
                    // read from the tour files.
                    case SmartMansion.RESULT_OK:
                        FileLog.d(TAG, "onSuccess()");
                        if (mApp instanceof SmartMansionApplication) {
                            if (((SmartMansionApplication) mApp).getSmartMansionApp() != null)
                                ((SmartMansionApplication) mApp).getSmartMansionApp().updateMansionData();
                        }
                        tourInitializationListener.onTourInitialized();
                        break;
                    case SmartMansion.RESULT_ERROR:
                        FileLog.d(TAG, "onError()");
                        tourInitializationListener.onTourInitializationFailed();
                        break;
                }
            }
        });
        mApp.startService(startServiceIntent);
    }

    public interface TourInitializationListener {
        public void onTourInitialized();

        public void onTourInitializationFailed();
    }
}
