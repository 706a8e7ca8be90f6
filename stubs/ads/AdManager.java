// Stand-in for the ad service, which is not rebuilt here: it shows no ad.
package ads;

import android.app.Activity;

public class AdManager {

    public static void showAd(Activity activity) {
    }
}
