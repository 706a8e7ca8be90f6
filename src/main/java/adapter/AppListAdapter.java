/*
 * Turns the saved app type into an AppsAdapter mode: the installed choice gives 0 (all apps),
 * anything else 1 (no system apps).
 */
package adapter;

import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import adapters.AppsAdapter;

import com.obriria.apkinstaller.R;

import settings.AppSettings;

public class AppListAdapter extends AppsAdapter {

    public AppListAdapter(AppCompatActivity activity, ProgressBar progressBar) {
        super(activity, progressBar, new AppSettings(activity).getAppType() == R.id.rbInstalled ? 0 : 1);
    }
}
