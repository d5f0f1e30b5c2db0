/*
 * Runs the first-run asset setup outside the main thread when started. onStartCommand reads an
 * optional ResultReceiver and content path from the intent and starts a thread running
 * startAssetCopy. That method optionally wipes the content path, then has AssetManagerUtil copy
 * and unpack every zip asset not yet present. The callback from initCallback sends a result code
 * to the receiver and stops the service, and START_NOT_STICKY means the system does not restart
 * the service after it is killed.
 */
package com.belritix.smartmansions.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.GuiCallback;

public class ApplicationStartupService extends Service {
    public static final String TAG = "AppStartupService ";
    protected static final String LOG_TAG = "AppStartupService";

    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    public static final String EXTRA_DATA = "extra_data";

    @Override
    public int onStartCommand(Intent intent, int flags,
                              final int startId) {
        // With a null intent both values are null: no result is sent, and copyAssets falls back to
        // its default external storage folder.
        final ResultReceiver resultReceiver = intent == null ? null : (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        final String contentStoragePath = intent == null ? null : intent.getStringExtra(EXTRA_DATA);
        // onStartCommand runs on the main thread, so the copy is moved to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "ApplicationStartupService: clearApplicationData beg");
                startAssetCopy(resultReceiver, contentStoragePath);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void startAssetCopy(final ResultReceiver resultReceiver, String contentStoragePath) {
        if (AppConfig.DEBUG) {
            FileLog.d("Application : ", "startAssetCopy ");
        }
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(getApplicationContext());
        assetManagerUtil.setContentStoragePath(contentStoragePath);
        // The wipe is switched on or off by a boolean resource.
        if (getApplicationContext().getResources().getBoolean(R.bool.wipe_data_before_copy)) {
            // Wipe the existing content before copying
            boolean fileDeleted = assetManagerUtil.deleteFile(contentStoragePath);
            Log.d(LOG_TAG, "wipe app content finished with result " + fileDeleted);
        }
        // An empty path means the asset root; every asset whose name contains .zip and whose
        // unpacked folder is missing is copied and extracted.
        assetManagerUtil.copyMansionAssets(initCallback(resultReceiver), "", ".zip");

    }

    private GuiCallback<String> initCallback(final ResultReceiver resultReceiver) {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "initCallback()");
        }

        return new AbstractGuiCallback<String>() {
            private static final String LOG_TAG = "SmartMansionApplication.callback";

            @Override
            public boolean onError(Exception e) {
                if (AppConfig.DEBUG) {
                    FileLog.d(LOG_TAG, "onError()");
                }
                if (resultReceiver != null) {
                    // Result code -1 (SmartMansion.RESULT_ERROR) signals a failed copy.
                    resultReceiver.send(-1, null);
                }
                // Both outcomes stop the service without a start id, regardless of how many starts
                // were made.
                stopSelf();
                return false;
            }

            @Override
            public void onSuccess(String data) {
                FileLog.d(LOG_TAG, "onSuccess()");

                if (resultReceiver != null) {
                    resultReceiver.send(SmartMansion.RESULT_OK, null);
                }
                stopSelf();
            }

            @Override
            public void onProgress(Object value, Object max) {
                if (AppConfig.DEBUG) {
                    FileLog.d(LOG_TAG, "onProgress()");
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
