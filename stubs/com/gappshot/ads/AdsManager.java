// Stand-in for the ad service's SDK, which is not rebuilt here: it shows no ads and only keeps
// what the app asked of it.
package com.gappshot.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdsManager {

    public static boolean initialized;
    public static int bannerRequests;

    public static void init(Activity activity, LinearLayout banner, String appId, String interstitialId,
                            String rewardedId, String sdkKey, String placementId, boolean testMode) {
        initialized = true;
    }

    public static void showBannerAd(Activity activity) {
        bannerRequests++;
    }

    public static void onDestroy() {
        initialized = false;
    }
}
