// Stand-in for Google Play services' Api: names one service API that a GoogleApiClient can use.
package com.google.android.gms.common.api;

/**
 * One service API; {@code O} is the type of the options a client passes with it.
 */
public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
