package com.belritix.smartmansions.utils;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Finds drawable resources by the icon names used in the mansions data.
 */
public class IconResourceHelper {
    private Resources mResources;
    private String mPackageName;

    public IconResourceHelper(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    /**
     * @return the id of the drawable with that name, or 0 for an empty or unknown name
     */
    public int getDrawableIdentifier(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
}
