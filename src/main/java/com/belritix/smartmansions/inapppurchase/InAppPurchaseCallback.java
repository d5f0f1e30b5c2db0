package com.belritix.smartmansions.inapppurchase;

/**
 * Told when a purchase started through {@link InAppPurchaseHandler#buyTour} has finished.
 */
public interface InAppPurchaseCallback {
    void onPurchaseFinished();
}
