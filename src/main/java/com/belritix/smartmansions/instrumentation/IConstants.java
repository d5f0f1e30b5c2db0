package com.belritix.smartmansions.instrumentation;

/**
 * Marks the screens and lists that report to the instrumentation. It declares nothing, because
 * whatever it declared would be inherited by every screen.
 */
public interface IConstants {
}
