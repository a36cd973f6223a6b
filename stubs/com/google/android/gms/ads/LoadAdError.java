// Stand-in for the Google Mobile Ads SDK, which is not served here: the error of a failed load.
package com.google.android.gms.ads;

/**
 * No response info here, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
}
