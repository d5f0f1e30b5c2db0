package com.belritix.smartmansions.inapppurchase;

/**
 * Buys a tour for a screen that cannot run the purchase flow itself (the tour list fragment).
 */
public interface InAppPurchaseHandler {
    /** Buys the tour tourName of mansionId and then calls callback.onPurchaseFinished(). */
    void buyTour(String mansionId, String tourName, InAppPurchaseCallback callback);
}
