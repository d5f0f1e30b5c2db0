/*
 * Shows a splash screen with the app version, then routes the user onward once a minimum delay has
 * passed and the application reports its splash timeout. onCreate starts a background thread that
 * sleeps for SPLASH_MIN_DURATION and then posts mStartActivity to the main-thread handler.
 * startContextActivity keeps re-posting itself until the timeout flag is true, then asks for the
 * storage permission if it is missing. After that, embedded tour content is copied and unzipped
 * behind a progress dialog, and onTourInitialized calls goToMain, which opens the download popup,
 * the SN login or a home screen.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;

/**
 * Implements the tour callbacks so that TourUnzipManager can report back, and OnCancelListener
 * because it passes itself to DialogFactory when it shows the progress dialog.
 */
public class SplashActivity extends Activity implements
        DialogInterface.OnCancelListener,
        TourUnzipManager.TourInitializationListener {

    /**
     * Used as the log tag and also as the screen name sent to instrumentation in onResume.
     */
    public static final String TAG = "SplashView";
    // Minimum splash duration
    public static final int SPLASH_MIN_DURATION = 2000;
    // Wait min duration
    public static final int WAIT_MIN_DURATION = 500;
    // Request code for SmartLogin
    public static final int REQUEST_CODE_SN_LOGIN = 9999;
    // Shared pref
    protected SharedPreferencesManager mSharedPreferencesManager = null;
    // Handler
    private final Handler mHandler = new Handler();
    // Start activity runnable
    private final Runnable mStartActivity = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " mStartActivity.run()");
            // The Handler is created while the activity is constructed on the main thread, so this
            // runnable runs on the UI thread even though the timer thread posts it.
            startContextActivity();
        }
    };
    private Context mContext;
    /**
     * Set once the permission and unzip chain has begun, so any later run of mStartActivity
     * returns without acting.
     */
    private boolean mNextActivityLaunched;
    // Timeout
    private boolean mTimeout;
    //feature configuration
    private FeatureConfiguration mFeatureSet;
    private DialogFactory mDialogFactory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // The feature set decides between the download-screen and home routing in goToMain, and
        // whether embedded content is unzipped.
        mFeatureSet = ((SmartMansionApplication) getApplication()).getFeatureConfiguration();
        mDialogFactory = new DialogFactory();
        setContentView(R.layout.activity_splash);
        mTimeout = false;
        mContext = this;
        // This preferences file holds the isFirstUse flag that controls whether the SN login is
        // shown.
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),
                "smartmantionsprefsfile");
        final TextView versionText = (TextView) findViewById(R.id.version_text);
        try {
            // A typeface failure is only logged, so the splash still appears with the default
            // font.
            TypefaceUtils.setTypeFace(versionText, Typeface.NORMAL);
        } catch (Exception ex) {
            FileLog.d(TAG, "SplashViewException while setting typeface");
        }
        try {
            String title = getResources().getString(R.string.version_text);
            // If the lookup of the app's own package throws, setText below is skipped and the text
            // stays as the layout defines it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (null != pInfo) {
                title += pInfo.versionName;
            }
            versionText.setText(title);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "SplashViewonCreate" + Log.getStackTraceString(e));
        }
        // The timer starts last, after the view is fully set up.
        startApplication();
    }

    /**
     * Routes to the download screen, the login screen or the home screen
     */
    public void goToMain() {
        FileLog.d(AppConfig.TAG_APP, "SplashViewgoToMain");
        ArrayList<TMansion> mansionArray = ((SmartMansionApplication) getApplicationContext()).getSmartMansionApp().getMansionArray();
        // Download-screen mode takes priority over both login and home; the popup receives the
        // first mansion's id, or an empty string when the list is null or empty.
        if (mFeatureSet.isLandsOnDownloadScreenEnabled()) {
            FileLog.d(AppConfig.TAG_APP, "SplashViewgoToDownloadTours with AutoDownload enabled :" + mFeatureSet.isAutoTourDownloadEnabled());
            if (null == mansionArray || mansionArray.isEmpty()) {
                SplashActivity.this.finish();
            }
            String mansionId = mansionArray != null && !mansionArray.isEmpty()
                    ? mansionArray.get(0).getMansionId() : "";
            // With auto-download on, the popup gets DOWNLOAD_TOUR_REQUEST_CODE, true and 0;
            // otherwise it uses the shorter overload with request code 1001.
            if (mFeatureSet.isAutoTourDownloadEnabled()) {
                DownloadToursPopupActivity.launchPopup(
                        SplashActivity.this, DownloadToursPopupActivity.DOWNLOAD_TOUR_REQUEST_CODE, true, 0, mansionId);
            } else {
                DownloadToursPopupActivity.launchPopup(
                        SplashActivity.this, 1001, mansionId);
            }
            // Finishing the splash removes it from the back stack, so Back on the next screen does
            // not return here.
            finish();
        } else if (getResources().getBoolean(R.bool.sn_login_enabled) && getFirstUsePreference()) {
            // The splash is not finished here because the login result must come back to it. After
            // RESULT_OK the first-use flag is false, so the second pass through goToMain takes the
            // home branch.
            startSmartLogin();
        } else {
            // The enable_new_home_screen resource chooses MansionSelectionActivity over
            // HomeActivity.
            if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                Intent intent = new Intent(mContext, MansionSelectionActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Used to start download screen at lands on
     */
    private void goToManageMyDownloads() {
        FileLog.d(TAG, "goToManageMyDownloads ");
        TMansion mansion = ((SmartMansionApplication)
                getApplication()).getSmartMansionApp().getDefaultMansion();
        // With no default mansion nothing is launched and the splash stays open.
        if (null != mansion) {
            DownloadToursPopupActivity.launchPopup(
                    SplashActivity.this, DownloadToursPopupActivity.DOWNLOAD_TOUR_REQUEST_CODE, mFeatureSet.isAutoTourDownloadEnabled(),
                    0, mansion.getMansionId());
            finish();
        }
    }

    /**
     * Waits the minimum splash time before starting the next activity
     */
    private void startApplication() {
        // Sleeping off the UI thread lets the splash render. The runnable is posted even when the
        // sleep throws, so navigation still goes ahead.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SPLASH_MIN_DURATION);
                    mTimeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
                } catch (Exception ex) {
                    FileLog.d(TAG, "SplashViewException while sleep ", ex);
                }
                mHandler.post(mStartActivity);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "SplashViewonResume");
        // Instrumentation is optional, and the screen visit is recorded only when it exists.
        if (null != ((SmartMansionApplication) getApplication()).getInstrumentation()) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    protected void onPause() {
        FileLog.d(TAG, "SplashViewonPause");
        super.onPause();
    }

    /**
     * Used to start next activity
     */
    protected void startContextActivity() {
        // Guards against a second launch: the runnable can be posted again both by this method and
        // by the timer thread, and only the first run that sees the timeout may go on. Once the
        // splash is finishing (e.g. after Back) nothing more is launched.
        if (mNextActivityLaunched || isFinishing()) {
            return;
        }
        // The flag is read fresh on each run; the value the timer thread stored is not relied on.
        mTimeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
        FileLog.d(TAG, "SplashViewstartContextActivity is timeout " + mTimeout);
        if (!mTimeout) {
            FileLog.d(TAG, "SplashViewstartContextActivity splash timeout not over");
            // The runnable re-posts itself with no delay, so the main queue polls the application
            // flag on each pass until it turns true.
            mHandler.post(mStartActivity);
            return;
        }
        // The flag is set before the chain starts, so a runnable already queued cannot start a
        // second permission request or unzip.
        mNextActivityLaunched = true;
        checkPermissionAndGoToMain();
    }

    /**
     * Stores whether the SN login is still to be shown on first use
     */
    private void handleFirstUsePreference(boolean value) {
        if (mSharedPreferencesManager != null) {
            // The value is committed right away. Storing true after a cancelled login means the
            // login is shown again on the next launch.
            mSharedPreferencesManager.putBoolean("isFirstUse", value);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Returns whether the SN login is still to be shown on first use
     */
    private boolean getFirstUsePreference() {
        // The default is true both when there is no manager and when nothing is stored yet, so a
        // fresh install shows the login.
        boolean isFirstUse = true;
        if (mSharedPreferencesManager != null) {
            isFirstUse = mSharedPreferencesManager.getBoolean("isFirstUse", true);
        }
        return isFirstUse;
    }

    /**
     * Used to start smart login activity.
     **/
    private void startSmartLogin() {
        Intent intent = new Intent(this, SNLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SN_LOGIN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than REQUEST_CODE_SN_LOGIN, and result codes other than OK and
        // CANCELED, are ignored.
        switch (requestCode) {
            case REQUEST_CODE_SN_LOGIN:
                switch (resultCode) {
                    case RESULT_OK:
                        // The flag is cleared before continuing so that goToMain skips the login
                        // on this pass.
                        handleFirstUsePreference(false);
                        checkPermissionAndGoToMain();
                        break;
                    case RESULT_CANCELED:
                        // Login Cancelled or skipped
                        FileLog.d(TAG, "SplashViewLog in operation result Login Cancelled or skipped");
                        // A cancel or skip keeps the login pending and closes the splash without
                        // navigating.
                        handleFirstUsePreference(true);
                        this.finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * This method will check permissions and if not granted those will be requested.
     */
    public void checkPermissionAndGoToMain() {
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            // The answer comes back asynchronously to onRequestPermissionsResult, which matches
            // this same request code 105.
            ActivityCompat.requestPermissions(this,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    105);
        } else {
            // permission has been granted, continue as required.
            startTourCopyAndUnzipTask();
        }
    }

    private void startTourCopyAndUnzipTask() {
        // With embedded content, the manager reports back through onTourInitialized or
        // onTourInitializationFailed. Otherwise the flow jumps straight to onTourInitialized.
        if (mFeatureSet.isAppContentEmbedded()) {
            showProgress(true);
            new TourUnzipManager(getApplication(), SplashActivity.this).copyAndUnzipTour();
        } else {
            onTourInitialized();
        }
    }

    /**
     * Shows or hides the progress dialog
     */
    private void showProgress(boolean isShow) {
        String progressMsg = getResources().getString(R.string.please_wait_tour_initialization);
        mDialogFactory.showProgressDialog(progressMsg, isShow, this, this);
    }

    /**
     * This method will return the pending permissions list which are needs to granted.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissionList = new ArrayList<String>();
        // Only write access to external storage is checked, and an empty list means nothing is
        // left to request.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return pendingPermissionList;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 105: {
                // A denial shows a toast and closes the splash, so the app does not go past this
                // screen without the permission.
                if (isAllPermissionsGranted(grantResults)) {
                    //navigate to next activity
                    startTourCopyAndUnzipTask();
                } else {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.permission_denial_message),
                            Toast.LENGTH_LONG).show();
                    // permission denied, exit from this activity
                    finish();
                }
                break;
            }
        }
    }

    private boolean isAllPermissionsGranted(int[] grantResults) {
        // The result starts as false, so an empty grantResults array counts as not granted. That
        // is what the platform delivers when the request is interrupted.
        boolean permissionGranted = false;
        for (int result : grantResults) {
            permissionGranted = (result == PackageManager.PERMISSION_GRANTED);
        }
        return permissionGranted;
    }

    @Override
    public void onTourInitializationFailed() {
        // The dialog is hidden and the splash closes without opening any further screen.
        showProgress(false);
        finish();
    }

    @Override
    public void onTourInitialized() {
        // The progress dialog is hidden before routing so that it does not outlive the splash,
        // which goToMain finishes on most paths.
        showProgress(false);
        goToMain();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog only writes a log entry; nothing in this class stops the tour work
        // or its callback.
        FileLog.d(TAG, "SplashViewonCancel called for progress dialog");
    }
}
