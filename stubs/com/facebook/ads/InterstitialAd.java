// Stand-in for the Facebook Audience Network SDK: with no ad network, every load reports onError,
// so no interstitial ever shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        if (config.listener != null) {
            // Reports onError at once, inside loadAd; the SDK loads in the background and may call
            // onAdLoaded.
            config.listener.onError(this, new AdError());
        }
    }

    public boolean show() {
        // Always false here, since nothing ever loads.
        return false;
    }

    public static class LoadAdConfig {
        private InterstitialAdListener listener;

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
