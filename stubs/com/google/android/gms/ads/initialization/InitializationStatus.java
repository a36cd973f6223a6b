// Stand-in for the Google Mobile Ads SDK, which is not served here: the status handed to the
// initialization listener; it carries nothing.
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map here.
 */
public interface InitializationStatus {
}
