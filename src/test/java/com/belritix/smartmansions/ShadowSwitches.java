package com.belritix.smartmansions;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-side product switches: another build's bools and integers in res/values, set per test with
 * {@link #set(int, Object)} under {@code @Config(shadows = ShadowSwitches.class)}.
 */
@Implements(Resources.class)
public class ShadowSwitches extends ShadowResources {
    private static final Map<Integer, Object> OVERRIDES = new HashMap<>();

    @RealObject
    private Resources mRealResources;

    public static void set(int id, Object value) {
        OVERRIDES.put(id, value);
    }

    /** Robolectric runs no resetter of a shadow given in @Config, so tests call this in @After. */
    public static void reset() {
        OVERRIDES.clear();
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Object value = OVERRIDES.get(id);
        return value != null ? (Boolean) value : reflector(ResourcesReflector.class, mRealResources).getBoolean(id);
    }

    @Implementation
    protected int getInteger(int id) {
        Object value = OVERRIDES.get(id);
        return value != null ? (Integer) value : reflector(ResourcesReflector.class, mRealResources).getInteger(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);

        @Direct
        int getInteger(int id);
    }
}
