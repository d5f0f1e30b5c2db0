/*
 * Loads the app's configuration resource into the shared static flags of its base parser when
 * constructed, and adds fixed menu and item ids; FILE_DEBUG is not read from the resource.
 */
package com.belritix.smartmansions.app;

import android.content.Context;

import com.belritix.smartmansions.R;

/**
 * Application configuration loaded from the appconfig XML resource.
 */
public class AppConfig extends BConfig {
    // Feature flag to enable the file debugging
    public static boolean FILE_DEBUG = true;

    final public static int ID_SHARE = 3;
    final public static int ID_TRANSCRIPT = 4;

    /**
     * Zero-based menu positions, one per slot, from 0 to 6.
     */
    final static public int MENU_ORDER_MENU_ONE = 0;
    final static public int MENU_ORDER_MENU_TWO = 1;
    final static public int MENU_ORDER_MENU_THREE = 2;
    final static public int MENU_ORDER_MENU_FOUR = 3;
    final static public int MENU_ORDER_MENU_FIVE = 4;
    final static public int MENU_ORDER_MENU_SIX = 5;
    final static public int MENU_ORDER_MENU_SEVEN = 6;

    public AppConfig(Context context) {
        parse(context.getResources(), R.xml.appconfig);
    }

    @Override
    public void parameter(String key, String value) {
        super.parameter(key, value);
    }
}
