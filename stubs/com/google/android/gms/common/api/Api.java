// Stand-in for Google Play services' Api: one service API that a GoogleApiClient can use.
package com.google.android.gms.common.api;

/**
 * One service API, known by its instance; {@code O} is the type of the options a client passes with it.
 */
public final class Api<O> {
}
