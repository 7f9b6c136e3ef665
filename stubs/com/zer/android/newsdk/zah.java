// Stand-in for the ad SDK com.zer.android.newsdk (not served here): fixed placeholder unit ids,
// so that Ads goes on to the ad views, which report that no ad is available.
package com.zer.android.newsdk;

import android.content.Context;

public class zah {
    public static String getBannerAds(Context context) {
        return "stand-in-banner";
    }

    public static String getInterAdsId(Context context) {
        return "stand-in-interstitial";
    }
}
