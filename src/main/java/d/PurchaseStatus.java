package d;

import android.content.Context;
import android.content.SharedPreferences;

/** Purchase and vote state. The app has no purchase flow, so nothing here stores a purchase. */
public class PurchaseStatus {

    public final SharedPreferences preferences;

    public PurchaseStatus(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isProductPurchase() {
        return preferences.getBoolean("product_purchase", false);
    }

    public boolean isUserVote() {
        return preferences.getBoolean("user_vote", false);
    }

    public void setUserVote() {
        preferences.edit().putBoolean("user_vote", true).apply();
    }
}
