package com.belritix.smartmansions.tools;

/**
 * Where a tour's content stands on this device.
 */
public enum TourState {
    /** The content is on storage. */
    AVAILABLE,
    /** A download is running. */
    DOWNLOADING,
    /** A demo tour, or not downloaded. */
    NOT_AVAILABLE
}
