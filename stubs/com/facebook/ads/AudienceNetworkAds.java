// Stand-in for the Facebook Audience Network SDK: nothing to initialize without the network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here; the SDK starts itself.
     */
    public static void initialize(Context context) {
    }
}
