/*
 * Reads the saved app type from the package-named shared preferences, falling back to the
 * installed-apps radio button id when nothing is saved.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.obriria.apkinstaller.R;

public class AppSettings {

    public final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAppType() {
        return preferences.getInt("get_app_type", R.id.rbInstalled);
    }
}
