/*
 * Hosts the game in a full-screen activity and lays AdMob ads over it. A smart banner sits in a
 * FrameLayout above the game view, and an interstitial is kept loaded for later display. The
 * device locale's country is checked once in onCreate. For European countries every ad request
 * carries the "npa" extra, which asks for non-personalised ads, and the consent dialog is offered.
 * The game drives the ads through two host callbacks: showMessage moves or hides the banner, and
 * closeDialog shows the interstitial. The activity's pause, resume and destroy calls are forwarded
 * to the banner.
 */
package com.talderex.explorationblockcraft.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.talderex.explorationblockcraft.ExplorationGame;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AndroidLauncher extends VAndroidLauncher {
    /**
     * Banner view shared by onCreate, showMessage and the lifecycle overrides; it is created in
     * onCreate, so those methods assume onCreate has already run.
     */
    private AdView adView;
    private FrameLayout rootLayout;
    /**
     * One layout-params object is reused for every reposition: showMessage changes only its
     * gravity and reapplies it with updateViewLayout.
     */
    private FrameLayout.LayoutParams adLayoutParams;
    private InterstitialAd interstitialAd;
    private String countryCode;

    /**
     * Network extras attached to European ad requests; static and public, rebuilt on every
     * onCreate, and holding "npa"="1" only when the country is European.
     */
    public static Bundle adExtras;

    /**
     * Matches uppercase two-letter ISO country codes: the 27 EU member states plus GB, IS, LI, NO
     * and CH. The match is case-sensitive, so "de" returns false, and an empty code, as from a
     * locale without a country, also returns false and takes the non-European path.
     */
    private boolean isEuropeanCountry(String country) {
        return country.equals("BE") || country.equals("GR") || country.equals("LT") || country.equals("PT") ||
                country.equals("BG") || country.equals("ES") || country.equals("LU") || country.equals("RO") ||
                country.equals("CZ") || country.equals("FR") || country.equals("HU") || country.equals("SI") ||
                country.equals("DK") || country.equals("HR") || country.equals("MT") || country.equals("SK") ||
                country.equals("DE") || country.equals("IT") || country.equals("NL") || country.equals("FI") ||
                country.equals("EE") || country.equals("CY") || country.equals("AT") || country.equals("SE") ||
                country.equals("IE") || country.equals("LV") || country.equals("PL") || country.equals("GB") ||
                country.equals("IS") || country.equals("LI") || country.equals("NO") || country.equals("CH");
    }

    @Override
    public void showMessage(final String message) {
        // Views may only be changed on the UI thread, so the work is posted there, which lets this
        // method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "top", "down" and "center" set the gravity and make the banner visible; "out"
                // hides it with INVISIBLE, which keeps its layout slot; any other message is
                // ignored.
                if (message.equals("top")) {
                    adLayoutParams.gravity = Gravity.TOP;
                    rootLayout.updateViewLayout(adView, adLayoutParams);
                    adView.setVisibility(View.VISIBLE);
                } else if (message.equals("down")) {
                    adLayoutParams.gravity = Gravity.BOTTOM;
                    rootLayout.updateViewLayout(adView, adLayoutParams);
                    adView.setVisibility(View.VISIBLE);
                } else if (message.equals("out")) {
                    adView.setVisibility(View.INVISIBLE);
                } else if (message.equals("center")) {
                    adLayoutParams.gravity = Gravity.CENTER;
                    rootLayout.updateViewLayout(adView, adLayoutParams);
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void closeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A loaded interstitial is shown at once; otherwise a new request is made so that
                // a later call can show it. After a shown ad closes, the listener set in onCreate
                // requests the next one.
                if (interstitialAd != null && interstitialAd.isLoaded()){
                    interstitialAd.show();
                } else {
                    AdRequest interstitialAdRequest;
                    if (isEuropeanCountry(countryCode)) {
                        interstitialAdRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                                .build();
                    } else {
                        interstitialAdRequest = new AdRequest.Builder().build();
                    }
                    interstitialAd.loadAd(interstitialAdRequest);
                }
            }
        });
    }

    @Override
    public void openUrl(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The market scheme opens the store app's page for the given package id; if no app
                // can handle it, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+id)));
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The country comes from the configured locale, not from location, and must be read before
        // adExtras and every ad request below.
        countryCode = getResources().getConfiguration().locale.getCountry();

        adExtras = new Bundle();
        // For European countries the extras ask AdMob for non-personalised ads, and the consent
        // dialog is shown unless it was already acknowledged.
        if (isEuropeanCountry(countryCode)) {
            adExtras.putString("npa", "1");
            CookieConsent.showConsentIfNeeded(AndroidLauncher.this);
        }

        MobileAds.initialize(AndroidLauncher.this, "YOUR_ADMOB_APP_ID");

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        rootLayout = new FrameLayout(this);
        View gameView = initializeForView(new ExplorationGame(this), config);
        // The game view is added first; FrameLayout draws later children on top, so the banner
        // added below overlays the game.
        rootLayout.addView(gameView);

        // Smart banner ad, placed at the top at first
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Full width and wrap-content height, starting at the top until showMessage moves it.
        adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        rootLayout.addView(adView, adLayoutParams);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        AdRequest bannerAdRequest;
        if (isEuropeanCountry(countryCode)) {
            bannerAdRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                    .build();
        } else {
            bannerAdRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(bannerAdRequest);
        setContentView(rootLayout);

        // The listener is set before the first load, so every closed interstitial triggers a fresh
        // request with the same consent extras.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                if (isEuropeanCountry(countryCode)) {
                    interstitialAd.loadAd(new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                            .build());
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

            }
        });

        if (isEuropeanCountry(countryCode)) {
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                    .build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        Log.w("asfasdf", "asdsssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss. ");
    }

    /**
     * The banner is paused before and resumed after the superclass calls, and destroyed before the
     * activity is torn down.
     */
    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
}
