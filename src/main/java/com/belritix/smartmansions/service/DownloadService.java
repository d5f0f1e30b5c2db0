/*
 * Downloads one file per intent in a background IntentService, then unzips it into a save folder.
 * onHandleIntent starts a FileDownloadTask with two listeners and polls once a second until a
 * listener clears isDownloadInProgress. The listeners report through the caller's ResultReceiver
 * using the STATUS_ codes, and through a single notification that mBuilder updates across the
 * download and unzip stages. A "stop" broadcast sets the stop flag, which the poll loop turns into
 * a task cancel. A failed or cancelled download, or an unzip that ends either way, stores the
 * running status as false with the file's list position in shared preferences.
 */
package com.belritix.smartmansions.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.GuiCallback;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DownloadService extends IntentService {

    public static final String TAG = "DownloadService";
    /**
     * Non-static so it can set the enclosing service's stop flag, which the poll loop in
     * onHandleIntent reads.
     */
    public class StopReceiver extends BroadcastReceiver {
        public static final String ACTION_STOP = "stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            stop = true;
        }
    }
    /**
     * One ID for the whole run, so each later notify replaces the download notification rather
     * than adding another.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String EXTRA_URL_TO_DOWNLOAD = "fileftpurl";
    public static final String EXTRA_FILE_PATH_DOWNLOAD = "filepath";
    public static final String EXTRA_FILE_PATH_SAVE = "savepath";
    public static final String EXTRA_FILE_POSITION_DOWNLOAD = "filepositioninlist";

    /**
     * Bundle keys sent to the ResultReceiver; progress is a two-string array of the amount done
     * and the total.
     */
    public static final String EXTRA_BUNDLE_PROGRESS = "progress";
    public static final String EXTRA_BUNDLE_PROCESS = "process";
    public static final String EXTRA_BUNDLE_ERROR = "error";
    public static final String EXTRA_BUNDLE_SUCCESS = "success";
    public static final String EXTRA_BUNDLE_EXCEPTION = "exception";

    /**
     * Result codes for ResultReceiver.send: STARTED when the task starts, RUNNING for download and
     * unzip progress, FINISHED only after a successful unzip, and ERROR for an aborted or failed
     * download or a failed unzip.
     */
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;

    protected NotificationManager mNotificationManager;
    protected NotificationCompat.Builder mBuilder;

    protected SharedPreferencesManager mSharedPreferencesManager = null;
    protected FileDownloadTask mDownloadNowTask = null;
    protected WakeLockHelper mWifiLockHelper;
    protected ResultReceiver mCallback = null;
    /**
     * count and fileSize are shared between the transfer listener, which fills them, and the
     * progress notification. count is reset per intent, but fileSize is only set when a download
     * starts.
     */
    protected long count = 0;
    protected long fileSize = 0;
    /**
     * isDownloadInProgress keeps the poll loop running; mDownloadStatus decides whether the file
     * is unzipped once it stops.
     */
    protected boolean isDownloadInProgress = true;
    protected boolean mDownloadStatus = false;
    protected int mFilePosition = -1;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long start = System.currentTimeMillis();
        FileLog.d(TAG, "Download Service Started!" + " at " + start);
        String url = null;
        String path = null;
        String savePath = null;
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        url = intent.getStringExtra(EXTRA_URL_TO_DOWNLOAD);
        path = intent.getStringExtra(EXTRA_FILE_PATH_DOWNLOAD);
        savePath = intent.getStringExtra(EXTRA_FILE_PATH_SAVE);
        if (TextUtils.isEmpty(savePath)) {
            // With no save path, the content storage folder with a trailing slash is used.
            savePath = SmartMansion.getContentStoragePath() + "/";
        }
        mFilePosition = intent.getIntExtra(EXTRA_FILE_POSITION_DOWNLOAD, -1);
        // One service instance may handle several intents, so each download starts from fresh flags.
        isDownloadInProgress = true;
        mDownloadStatus = false;
        stop = false;
        count = 0;
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");

        registerStopReciver();

        mWifiLockHelper = new WakeLockHelper(getApplicationContext());

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification must be built before downloadFile, because the listeners update
        // mBuilder and would otherwise find it null.
        showNotification();

        downloadFile(url, path, receiver);
        // Blocks the service thread, checking once a second. The loop only ends when a listener
        // clears isDownloadInProgress, so a stop request cancels the task here and then waits for
        // its aborted or stopped callback.
        while (isDownloadInProgress) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stop) {
                FileLog.d(TAG, "Download Service cancelled , download cancel");
                // Runs on every pass while stop is set. handleDownloadCancel does nothing once the
                // task reports FINISHED, and unregistering twice is harmless because of the null
                // check.
                handleDownloadCancel(true);
                unregisterStopReciver();
                stopSelf();
            }
        }
        long end = System.currentTimeMillis();
        FileLog.d(TAG, "Download Complete at " + end + "Time Diffrence :" + (end - start) / 1000 + " seconds");
        // Only a successful download is unzipped; otherwise the running status is stored as false
        // and a cancelled download takes its notification away.
        if (mDownloadStatus) {
            startFileUnzip(path, savePath);
        } else {
            handleDownloadCompletionPrefs(false, mFilePosition);
            if (stop) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            } else {
                handleDownloadFailureNotification();
            }
        }
        unregisterStopReciver();
        FileLog.d(TAG, "Download Service Stopped!");
    }

    /**
     * mCallback is set before the task starts because every listener sends through it. The acquire
     * here is matched by release in the transfer listener's failed, completed or aborted callback.
     */
    public void downloadFile(String url, String path, ResultReceiver receiver) {
        mCallback = receiver;
        mWifiLockHelper.acquire();
        mDownloadNowTask = new FileDownloadTask(url, path, mDownloadListner, mDataTransferListener);
        mDownloadNowTask.execute();

    }

    /**
     * Receives byte counts from the task. Its bundle is reused, so each send carries the latest
     * progress and position.
     */
    DataTransferListener mDataTransferListener = new DataTransferListener() {
        Bundle bundle = new Bundle();
        int transferCalls = 0;

        @Override
        public void transferred(int size) {
            count += size;
            // Example: five calls of 8192 bytes bring count to 40960. The fifth call also redraws
            // the notification bar and resets transferCalls, while every call sends STATUS_RUNNING
            // with ["40960", fileSize].
            bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[] { String.valueOf(count), String.valueOf(fileSize) });
            bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
            FileLog.d(TAG, "transferred ... total :" + count + " in last call :" + size);
            transferCalls++;
            if (transferCalls == 5) { // Update the notification only on every fifth transfer call
                handleDownloadProgressNotification((int) fileSize, (int) count);
                transferCalls = 0;
            }
            mCallback.send(STATUS_RUNNING, bundle);
        }

        @Override
        public void started() {
            // fileSize is taken from the task only here, so progress sent before started carries
            // the value left from earlier.
            fileSize = mDownloadNowTask.getFileSize();
            isDownloadInProgress = true;
            FileLog.d(TAG, " Download Started ... for file size :" + fileSize);
            handleDownloadStartedNotification();
        }

        @Override
        public void failed() {
            // Each of failed, completed and aborted ends the poll loop; only completed marks
            // success, so that only then is the file unzipped.
            isDownloadInProgress = false;
            mDownloadStatus = false;
            mWifiLockHelper.release();
            FileLog.d(TAG, " Download failed ...");

        }

        @Override
        public void completed() {
            isDownloadInProgress = false;
            mDownloadStatus = true;
            mWifiLockHelper.release();
            FileLog.d(TAG, " Downloaded completed !!!");
        }

        @Override
        public void aborted() {
            isDownloadInProgress = false;
            mDownloadStatus = false;
            mWifiLockHelper.release();
            FileLog.d(TAG, "Downloaded aborted ...");
        }

    };

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    private void handleDownloadProgressNotification(int total, int count) {
        mBuilder.setProgress(total, count, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    private void handleDownloadFailureNotification() {
        // setProgress(0, 0, false) removes the progress bar while keeping the notification.
        mBuilder.setContentText(getResources().getString(R.string.download_notification_failure_text)).setProgress(0, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleDownloadSuccessNotification() {
        mBuilder.setContentText(getResources().getString(R.string.download_notification_complete_text)).setProgress(0, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleDownloadStartedNotification() {
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipProgressNotification(int total, int count) {
        // Switches title and text to the unzip stage. A later unzip success or failure changes
        // only the text, so the unzip title stays.
        mBuilder.setContentTitle(getResources().getString(R.string.unzip_notification_text))
                .setContentText(getResources().getString(R.string.unzip_notification_progress_text)).setSmallIcon(R.drawable.icon_launcher);
        mBuilder.setProgress(total, count, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipFailureNotification() {
        mBuilder.setContentText(getResources().getString(R.string.unzip_notification_failure_text)).setProgress(0, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipSuccessNotification() {
        mBuilder.setContentText(getResources().getString(R.string.unzip_notification_complete_text)).setProgress(0, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // Posted under the same ID, the download-complete text immediately replaces the
        // unzip-complete text.
        handleDownloadSuccessNotification();
    }

    public void startFileUnzip(String zippedFile, String unzipPath) {
        FileLog.d(TAG, "startFileUnzip start ");
        AssetManagerUtil manager = new AssetManagerUtil(getApplicationContext());
        // The path from the intent is the zipped file handed to the unzip; results arrive through
        // the callback from initCallback.
        manager.unzipMansionAssets(initCallback(), zippedFile, unzipPath);
    }

    private GuiCallback<String> initCallback() {
        FileLog.d(TAG, "initCallback()");
        return new AbstractGuiCallback<String>() {

            private static final String LOG_TAG = "SmartMansionApplication.callback";

            Bundle bundle = new Bundle();

            @Override
            public boolean onError(Exception e) {
                FileLog.d(LOG_TAG, "onError()");
                handleUnzipFailureNotification();
                // Every unzip outcome, like a failed download, stores the running status as false.
                handleDownloadCompletionPrefs(false, mFilePosition);
                // The screen frees the tour's row as for a failed download.
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                mCallback.send(STATUS_ERROR, bundle);
                return false;
            }

            @Override
            public void onProgress(Object done, Object total) {
                super.onProgress(done);
                FileLog.d(LOG_TAG, "onProgress()");
                // The unzip reports done and total as Long objects; any other type throws
                // ClassCastException here. Both are narrowed to int for the notification bar.
                long doneAsLong = ((Long) done);
                long totalAsLong = ((Long) total);
                handleUnzipProgressNotification((int) totalAsLong, (int) doneAsLong);
                bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[] { String.valueOf(doneAsLong), String.valueOf(totalAsLong) });
                bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip in progress...");
                mCallback.send(STATUS_RUNNING, bundle);
            }

            @Override
            public void onSuccess(String result) {
                FileLog.d(LOG_TAG, "onSuccess()" + result);
                bundle.putString(EXTRA_BUNDLE_SUCCESS, result);
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip complete");
                ((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
                handleUnzipSuccessNotification();
                handleDownloadCompletionPrefs(false, mFilePosition);
                mCallback.send(STATUS_FINISHED, bundle);
            }
        };
    }

    /**
     * Also unregisters the stop receiver, so no stop broadcast is handled once the outcome is
     * stored. Every caller shown passes running as false.
     */
    protected void handleDownloadCompletionPrefs(boolean running, int position) {
        mSharedPreferencesManager.putBoolean("download_running_status", running);
        mSharedPreferencesManager.putInt("download_running_position", position);
        mSharedPreferencesManager.commit();
        unregisterStopReciver();
    }

    protected void registerStopReciver() {
        IntentFilter intentFilter = new IntentFilter(StopReceiver.ACTION_STOP);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Kept in a field so unregisterStopReciver can find it; one registration is made per
        // intent, before the download starts.
        stopReceiver = new StopReceiver();
        registerReceiver(stopReceiver, intentFilter);
    }

    protected void unregisterStopReciver() {
        // The null reset makes repeated calls harmless; unregisterReceiver on a receiver that is
        // not registered would throw IllegalArgumentException, and this method runs from several
        // exit paths.
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    protected boolean handleDownloadCancel(boolean interrupt) {
        // Cancels only a task that exists and has not finished. Returns AsyncTask.cancel's result,
        // or false when there is nothing to cancel.
        if (mDownloadNowTask != null && mDownloadNowTask.getStatus() != AsyncTask.Status.FINISHED) {
            boolean cancelStatus = mDownloadNowTask.cancel(interrupt);
            FileLog.d(TAG, " handleDownloadCancel Download Service cancelled");
            return cancelStatus;

        }
        return false;
    }

    /**
     * Reports task state changes to the receiver. Its Stopped case is, besides the callbacks in
     * mDataTransferListener, one of the places that can end the poll loop.
     */
    DownloadFileListner mDownloadListner = new DownloadFileListner() {
        @Override
        public void onDownloadProcessStatusChanged(DownloadFileListner.State state, Object object) {
            Bundle bundle = new Bundle();
            switch (state) {
            case Started:
                // Fired when Download Started.
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                mCallback.send(STATUS_STARTED, bundle);
                break;
            case Aborted:
                // Fired when the user cancelled the download; it carries no exception.
                mDownloadStatus = false;
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                mCallback.send(STATUS_ERROR, bundle);
                break;
            case Failed:
                // Fired when the download task was unable complete the task.
                mDownloadStatus = false;
                // The Failed state's object must be an Exception; its localized message goes to
                // the receiver under the error key.
                bundle.putString(EXTRA_BUNDLE_ERROR, ((Exception) object).getLocalizedMessage());
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                mCallback.send(STATUS_ERROR, bundle);
                break;
            case Stopped:
                if (object != null) { // A non-null result means the download succeeded.
                    bundle.putString(EXTRA_BUNDLE_SUCCESS, (String) object);
                    mDownloadStatus = true;
                    isDownloadInProgress = false;
                } else {
                    mDownloadStatus = false;
                    isDownloadInProgress = false;
                }
                break;
            default:
                break;
            }
        }
    };

    private void showNotification() {
        String CHANNEL_ID = "DownloadChannel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String CHANNEL_NAME = "Download";
            String CHANNEL_DISCRIPTION = "Tour Downloading";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setDescription(CHANNEL_DISCRIPTION);
            // This importance replaces the IMPORTANCE_HIGH given to the constructor, so the
            // channel is registered at minimum importance.
            mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);


            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // On versions below O no channel is created and the system ignores the channel ID. The
        // builder kept here serves every later notification stage.
        mBuilder = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentTitle(getResources().getString(R.string.download_notification_text))
                .setContentText(getResources().getString(R.string.download_notification_progress_text));
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private StopReceiver stopReceiver = null;
    /**
     * Set by StopReceiver, reset per intent, and read by the poll loop and again afterward to
     * choose between removing the notification and showing failure text.
     */
    private boolean stop = false;
}
