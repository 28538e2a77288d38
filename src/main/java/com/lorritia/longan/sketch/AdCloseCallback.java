/*
 * Empty marker interface; InterstitialCloseListener keeps a field of this type that is always
 * null.
 */
package com.lorritia.longan.sketch;

public interface AdCloseCallback {
}
