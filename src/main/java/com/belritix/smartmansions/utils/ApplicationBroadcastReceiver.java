/*
 * Handles any broadcast it is registered for by recording in the shared preferences file that the
 * app was upgraded. The intent action is only logged, so every action has the same effect.
 */
package com.belritix.smartmansions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ApplicationBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "ApplicationBroadcastReceiver";
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "broadcast received for action - " + intent.getAction());
        handleAppUpgradePrefs(context);
    }

    protected void handleAppUpgradePrefs(final Context context) {
        Log.d(LOG_TAG, "handleAppUpgradePrefs");
        sharedPreferencesManager = new SharedPreferencesManager(context.getApplicationContext(), "smartmantionsprefsfile");
        // The flag is written and applied, then read back with a default of false for the log.
        sharedPreferencesManager.putBoolean("is_app_upgraded", true);
        sharedPreferencesManager.apply();
        Log.d(LOG_TAG, "handleAppUpgradePrefs set preference to " + sharedPreferencesManager.getBoolean("is_app_upgraded", false));
    }
}
