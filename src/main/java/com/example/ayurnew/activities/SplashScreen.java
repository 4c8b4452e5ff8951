/*
 * Shows a full-screen splash layout, asks for the camera permission if it is missing, and after
 * 2500 ms opens HomeActivity and finishes. The permission request and the timer run independently,
 * so the timer does not wait for the user's answer. onDestroy cancels the timer.
 * loadFacebookFullScreenAds loads an interstitial ad into a static field, and its listener also
 * moves on to HomeActivity when the ad is dismissed, or 2500 ms after a load error.
 */
package com.example.ayurnew.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.ayurnew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends AppCompatActivity {

    private static final String TAG = "SplashScreen";
    /**
     * Static so that other classes can reach the loaded ad; each call to loadFacebookFullScreenAds
     * replaces it.
     */
    public static InterstitialAd facebookFullscreen;
    /**
     * Kept in a field so onDestroy can remove the pending splash timer.
     */
    private final Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        cameraPermission();

        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                finish();
            }
        }, 2500);


    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the timer fires must not open HomeActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void loadFacebookFullScreenAds(Activity mActivity){
        Log.d(TAG, "scrLoadFacebookFullScreenAds: ");
        // The ads SDK is initialised before the interstitial is created.
        AudienceNetworkAds.initialize(mActivity);

        facebookFullscreen = new InterstitialAd(mActivity, mActivity.getResources().getString(R.string.facebook_fullscreen_id));
        // Registers the device id from resources as a test device for ad requests.
        AdSettings.addTestDevice(mActivity.getResources().getString(R.string.fb_test_id));

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                // Interstitial ad displayed callback

                Log.d(TAG, "onInterstitialDisplayed: ");
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "facebook Interstitial ad dismissed.");
                // Closing the ad leads to HomeActivity in the same way the splash timer does.
                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: ");

                // This is a new Handler, not the field, so onDestroy does not cancel this delayed
                // start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                        finish();
                    }
                }, 2500);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "onLoggingImpression: ");
            }
        };

        // The listener is attached through the load config, so the callbacks above apply only to
        // this load.
        facebookFullscreen.loadAd(facebookFullscreen.buildLoadAdConfig().withAdListener(listener).build());
    }


    public void cameraPermission() {
        // A non-empty list means the camera permission is missing.
        if (checkCameraPermissions().size() != 0) {
            requestCameraPermissions();
        }
    }

    /**
     * Returns a list holding only the camera permission when it is not granted, and an empty list
     * when it is.
     */
    private List<String> checkCameraPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);

        }
        return permissionsNeeded;
    }

    private void requestCameraPermissions() {

        List<String> permissionsNeeded = checkCameraPermissions();
        if (permissionsNeeded.size() > 0) {
            // Request code 0; onRequestPermissionsResult does not check the request code.
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a camera denial the request is made again straight away, unless the user denied it
        // for good, and the loop stops after that one new request.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                requestCameraPermissions();
                break;
            } else {
                Log.e(TAG, "onRequestPermissionsResult: ");
            }
        }
    }
}
