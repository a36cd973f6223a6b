/*
 * Shows a menu of buttons that open the app's other screens, with a full-screen interstitial ad
 * before four of them. Each of those buttons first stores its target in nextIntent. showAdThenOpen
 * then either shows a loaded ad, leaving navigation to the ad's dismiss or show-failure callback,
 * or opens nextIntent at once. interstitialAd holds at most one loaded ad and becomes null once
 * the ad is dismissed, fails to show or fails to load. After onCreate it is reloaded only by a
 * later navigation that finds it null.
 */
package telmezo.triangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity_5 extends AppCompatActivity {
    AdView adView;
    /**
     * Target of the pending navigation; the ad callbacks read it when the ad closes, so it must be
     * set before showAdThenOpen runs.
     */
    Intent nextIntent;
    /**
     * null whenever no ad is ready; only the load callback sets it to an ad.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_5);



        MobileAds.initialize(this, initializationStatus -> {});
        MobileAds.initialize(this, initializationStatus -> {});
        // Begins loading the first ad at creation, so one may be ready by the first button press.
        loadInterstitial();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Button button = findViewById(R.id.button4);
        button.setOnClickListener(v -> openMainActivity(v));
        Button button2 = findViewById(R.id.button16);
        button2.setOnClickListener(v -> openActivity2(v));
        Button button3 = findViewById(R.id.button17);
        button3.setOnClickListener(v -> openActivity3(v));
        Button button4 = findViewById(R.id.button18);
        button4.setOnClickListener(v -> openActivity4(v));
        Button button5 = findViewById(R.id.button19);
        button5.setOnClickListener(v -> openActivity6(v));

    }
    /**
     * Opens MainActivity directly, with no ad.
     */
    private void openMainActivity(View view) {
        nextIntent = new Intent(this, MainActivity.class);
        startActivity(nextIntent);
    }

    private void openActivity2(View view) {
        nextIntent = new Intent(this, MainActivity_2.class);
        showAdThenOpen();
    }

    private void openActivity3(View view) {
        nextIntent = new Intent(this, MainActivity_3.class);
        showAdThenOpen();
    }

    private void openActivity4(View view) {
        nextIntent = new Intent(this, MainActivity_4.class);
        showAdThenOpen();
    }

    private void openActivity6(View view) {
        nextIntent = new Intent(this, MainActivity_6.class);
        showAdThenOpen();
    }

    /**
     * With a loaded ad, navigation is deferred to the full-screen callbacks; otherwise the target
     * opens at once.
     */
    private void showAdThenOpen() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            openAfterAd();
        }
    }

    /**
     * Shared by the no-ad path and the show-failure callback: starts a new load when none is held,
     * then opens nextIntent without waiting for that load.
     */
    private void openAfterAd() {
        if (interstitialAd == null) loadInterstitial(); // إعادة التحميل إذا لم تُحمّل
        startActivity(nextIntent);
    }

    public void loadInterstitial() {
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // With no ad held, later presses go straight to their screens until a
                        // later load succeeds.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Attached to each loaded ad; it reads nextIntent only when it fires, so
                        // it opens whichever target was stored most recently.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dropping the shown ad sends the next navigation through
                                // openAfterAd, which starts a fresh load.
                                interstitialAd = null;
                                startActivity(nextIntent); // ينتقل بعد إغلاق الإعلان
                            }

                            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Drops the ad, then opens the target and reloads through openAfterAd.
                                interstitialAd = null;
                                openAfterAd();
                            }
                            @Override public void onAdShowedFullScreenContent() { /* شاشة فُتحت */ }
                        });
                    }
                });
    }
}
