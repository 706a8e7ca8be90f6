package utils;

import android.app.Activity;
import android.content.Context;

import helpers.ResourceUtils;

public class ThemeLoader {

    /** Colours the status and navigation bars: the first pair in light mode, the second in dark mode. */
    public static void load(Activity activity, int statusLight, int navigationLight, int statusDark,
                            int navigationDark) {
        boolean dark = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("dark_mode", false);
        activity.getWindow().setStatusBarColor(ResourceUtils.getColor(activity, dark ? statusDark : statusLight));
        activity.getWindow().setNavigationBarColor(ResourceUtils.getColor(activity,
                dark ? navigationDark : navigationLight));
    }
}
