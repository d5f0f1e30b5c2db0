package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the network connection and tells the user when there is none.
 */
public class NetworkUtils {

    /**
     * @return true when the active network is connected
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a dialog on the activity saying that there is no network connection.
     */
    public static void showNetworkPopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No network connection")
                .setMessage("Please connect to the internet and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
