// Stand-in for the Facebook Audience Network SDK: there are no test ads to route.
package com.facebook.ads;

public class AdSettings {
    /**
     * Registers nothing, unlike the SDK.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
