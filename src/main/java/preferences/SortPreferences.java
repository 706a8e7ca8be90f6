/*
 * Saves the app sort choice under get_app_sort in the package-named shared preferences that
 * AppsAdapter.sortBy reads.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SortPreferences {

    public final SharedPreferences preferences;

    public SortPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setAppSort(int sort) {
        preferences.edit().putInt("get_app_sort", sort).apply();
    }
}
