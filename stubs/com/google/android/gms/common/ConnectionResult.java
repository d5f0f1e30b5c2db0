// Stand-in for Google Play services' ConnectionResult: the outcome of a failed client connection.
package com.google.android.gms.common;

/**
 * The stand-in clients always connect, so no connection result is ever reported; the type exists
 * for the failure listeners the app implements.
 */
public final class ConnectionResult {
}
