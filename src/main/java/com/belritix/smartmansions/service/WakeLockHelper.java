package com.belritix.smartmansions.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Keeps the CPU and the Wi-Fi awake while a download runs. The locks are not reference counted,
 * so one release ends any number of acquires, and a release without an acquire does nothing.
 */
public class WakeLockHelper {

    public static final String TAG = "WakeLockHelper";

    private final PowerManager.WakeLock mWakeLock;
    private final WifiManager.WifiLock mWifiLock;

    public WakeLockHelper(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "smartmansions:download");
        mWakeLock.setReferenceCounted(false);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "smartmansions:download");
        mWifiLock.setReferenceCounted(false);
    }

    public synchronized void acquire() {
        FileLog.d(TAG, "acquire");
        mWakeLock.acquire();
        mWifiLock.acquire();
    }

    public synchronized void release() {
        FileLog.d(TAG, "release, held: " + mWakeLock.isHeld());
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
