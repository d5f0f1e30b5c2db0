// Stand-in for Google Mobile Ads' AdRequest: what a banner asks the ad server for.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    private final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static final class Builder {

        private final Set<String> mTestDevices = new HashSet<>();

        /**
         * Marks a device that gets test ads only.
         */
        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(mTestDevices));
        }
    }
}
