// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad error; the app reads
// nothing from it.
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
