// Stand-in for Google Play services' Result: the outcome a PendingResult delivers.
package com.google.android.gms.common.api;

/**
 * Marks the types a {@link PendingResult} can deliver.
 */
public interface Result {
}
