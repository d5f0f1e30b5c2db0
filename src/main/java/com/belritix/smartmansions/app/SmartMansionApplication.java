/*
 * Process-wide Application that hands its context to the billing SDK's WalletUtils, runs
 * launchPOA, parses the configuration, builds the feature configuration and creates the
 * SmartMansion data holder, whose background load it starts. Other code reaches these through the
 * static get() and the accessors, and lazily creates or releases a shared AudioManager.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.util.Log;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.evrobex.sdk.billing.helpers.WalletUtils;
import com.evrobex.util;

/**
 * This is the starting point of the app. It sets up the EvroBex SDK context, the feature
 * configuration and the {@link SmartMansion} app data.
 */
public class SmartMansionApplication extends Application {
    public static final String TAG_APP = "Application : ";
    private static SmartMansionApplication sInstance;
    private SmartMansion mAppData;
    private FeatureConfiguration mFeatureConfiguration;
    private AudioManager mAudioManager;
    long startTime, endTime;

    public SmartMansionApplication() {
        super();
        // Set in the constructor so get() works once the platform has created the instance; before
        // that it returns null.
        sInstance = this;
    }

    public static SmartMansionApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // The EvroBex context and POA start before super.onCreate() and before the app data is
        // created.
        setApplicationContextSDK();
        launchPOA();
        super.onCreate();
        // Constructing it sets the static flags of BConfig; the instance itself is not kept.
        new AppConfig(this);
        Log.d(TAG_APP, "onCreate called for app");

        // The logged time covers the feature configuration and SmartMansion.onCreate, which only
        // starts InitTask, so the background loading is not included.
        startTime = System.currentTimeMillis();
        mFeatureConfiguration = new FeatureConfigurationImpl(getResources()) {
        };
        getSmartMansionApp().onCreate(this);
        endTime = System.currentTimeMillis();
        Log.d("Timer Logs", "Total Time taken for Application onCreate execution :" + (endTime - startTime) + "mili-seconds");
    }

    public AudioManager getAudioManager() {
        // Created lazily; after releaseAudioManager the next call builds a new one.
        if (mAudioManager == null)
            mAudioManager = new AudioManager();
        return mAudioManager;
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public void releaseAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.onDestroy();
            mAudioManager = null;
        }
    }

    public InstrumentationManager getInstrumentation() {
        // Null until InitTask's background work has created the manager.
        return mAppData.getInstrumentationManager();
    }

    public boolean isSplashTimeout() {
        // True only after InitTask's onPostExecute has run.
        return mAppData.isAppInitialized();
    }

    public SmartMansion getSmartMansionApp() {
        if (mAppData == null) {
            mAppData = new SmartMansion();
        }
        return mAppData;
    }

    public FeatureConfiguration getFeatureConfiguration() {
        return mFeatureConfiguration;
    }

    public void launchPOA() {
        util.startPOA(SmartMansionApplication.this, getApplicationContext());
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
