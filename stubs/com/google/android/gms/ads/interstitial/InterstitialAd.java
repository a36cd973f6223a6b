// Stand-in for the Google Mobile Ads SDK, which is not served here: every load gives an ad, handed
// over from the main looper; show opens no screen of its own and reports the ad shown, then
// dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        // Ignores the unit id and request, and never calls onAdFailedToLoad, which the SDK calls
        // when a load fails.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            // Both run before show returns, where the SDK dismisses only when the user closes the
            // ad.
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
