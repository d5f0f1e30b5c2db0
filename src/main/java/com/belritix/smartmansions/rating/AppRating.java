/*
 * Decides whether a rating prompt may be shown and opens the app's Play Store listing. Callers
 * report progress through onSessionStart, which stamps the session start and counts one stop, and
 * through onTourStopVisited. canShow then compares the minutes since that start and the stop count
 * against integer resources, and it also requires the feature flag and that setShownAlready has
 * not set the shown flag. A stored "isRatingCompleted" preference, written by
 * handleRatingCompletePreference, makes canShow return false before any of this.
 */
package com.belritix.smartmansions.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

/**
 * The Class is for managing custom App rating popup.
 * 
 */
public class AppRating {

    private final Context context;

    static final String TAG = AppRating.class.getSimpleName();

    static final String DEVICE_STORE_PREAMBLE = "market://details?id=";
    static final String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";

    /**
     * Counts stops seen this run. onSessionStart adds one as well as onTourStopVisited, so a
     * session start counts as a stop.
     */
    private int mVisitedStop = 0;

    private long mSessionStartTime = -1, mSessionTime = -1;

    private boolean mShownAlready = false;

    private SharedPreferencesManager mSharedPreferencesManager = null;

    /**
     * Instantiates a new app rating.
     * 
     * @param context
     *            the context
     * @param sharedPreferencesManager
     *            the preferences manager
     */
    public AppRating(Context context, SharedPreferencesManager sharedPreferencesManager) {
        this.context = context;
        mSharedPreferencesManager = sharedPreferencesManager;
    }

    public void setShownAlready(boolean flag) {
        mShownAlready = flag;
    }

    /**
     * @return if dialog can be shown
     */
    public boolean canShow() {
        boolean hasHitThreshold = false;
        if (getRatingCompletePreference()) {
            return false;
        }
        mSessionTime = System.currentTimeMillis() - mSessionStartTime;
        // Whole minutes elapsed, truncated: 179,999 ms since onSessionStart gives 179999 / 60000 =
        // 2, so a threshold of 3 is not yet met.
        long diffMin = mSessionTime / (1000 * 60);
        FileLog.d(TAG, "canShow Rating dialog :" + diffMin + " Minutes overlapped and " + mVisitedStop + " stop visited");
        hasHitThreshold = diffMin >= context.getResources().getInteger(R.integer.rating_time_threshold)
                && mVisitedStop >= context.getResources().getInteger(R.integer.rating_stop_threshold);
        return context.getResources().getBoolean(R.bool.app_rating_feature) && hasHitThreshold && !mShownAlready;
    }

    /**
     * Tries start to play store app.
     * 
     * @return true, if successful
     */
    private boolean launchPlayStoreApp() {
        try {
            String packageName = context.getPackageName();
            // The market: scheme targets an installed store app. If no activity handles it,
            // startActivity throws, the catch swallows it and false is returned, so the web link
            // is tried. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
            // Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Launches play store through its web page
     * 
     * @return true if the link was opened
     */
    private boolean launchPlayStoreWeb() {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Tries to open the Play Store rating page for this app, falling back to
     * the web page.
     * 
     */
    public void launchPlayStore() {
        // The web fallback's result is ignored, so if both attempts fail, nothing reports it.
        if (!launchPlayStoreApp())
            launchPlayStoreWeb();
    }

    public void onTourStopVisited() {
        mVisitedStop++;
    }

    public void onSessionStart() {
        mSessionStartTime = System.currentTimeMillis();
        mVisitedStop++;
    }

    /**
     * Without a preferences manager nothing is stored, and canShow keeps ignoring completion.
     */
    public void handleRatingCompletePreference(boolean status) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("isRatingCompleted", status);
            mSharedPreferencesManager.commit();
        }
    }
    
    private boolean getRatingCompletePreference(){
        if (mSharedPreferencesManager != null) {
            return mSharedPreferencesManager.getBoolean("isRatingCompleted",false);
        }
        return false;
    }
}
