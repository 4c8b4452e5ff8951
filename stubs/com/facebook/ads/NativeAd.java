// Stand-in for the Facebook Audience Network SDK: only used as a field type.
package com.facebook.ads;

public class NativeAd implements Ad {
}
