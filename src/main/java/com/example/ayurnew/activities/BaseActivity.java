/*
 * Gives subclasses one call that loads an Audience Network full-screen ad for the given activity
 * and shows it as soon as loading finishes. The SDK is initialized on every call before the ad is
 * built, and the placement id comes from the facebook_fullscreen_id string resource. The listener
 * only writes log lines for the other events, so a failed load leaves the screen as it was.
 */
package com.example.ayurnew.activities;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ayurnew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Common base of the screens that show a full-screen ad.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Loads a full-screen ad and shows it as soon as it is loaded.
     */
    public void loadFacebookFullScreenAds(Activity mActivity) {
        // Runs before the ad object is created, so a first call needs no earlier setup.
        AudienceNetworkAds.initialize(mActivity);
        final InterstitialAd interstitialAd = new InterstitialAd(mActivity, mActivity.getResources().getString(R.string.facebook_fullscreen_id));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d(TAG, "onInterstitialDisplayed: ");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "onInterstitialDismissed: ");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // This is the only place the ad is shown, so nothing is shown if loading fails.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }
}
