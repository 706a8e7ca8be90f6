/*
 * Loads installed packages into App records off the main thread, sorts them by the saved order and
 * binds each to a row of icon, label and package name. Two lists are kept: apps holds the full
 * load and dataSet what is shown. A refresh sets both, while AppFilter rebuilds dataSet from apps,
 * so clearing a search can bring back the whole list. refreshData and the filter both sort through
 * sortBy, so search results keep the current order.
 */
package adapters;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obriria.apkinstaller.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import preferences.SortPreferences;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    public boolean isLoading;
    private final Activity activity;
    private final ProgressBar progressBar;
    /**
     * Full result of the last load; the filter always searches this list, never the shown subset.
     */
    private List<App> apps = new ArrayList<>();
    /**
     * Starts as the same list as apps and differs only after a filter has published.
     */
    private List<App> dataSet = apps;

    public AppsAdapter(Activity activity, ProgressBar progressBar, int mode) {
        this.activity = activity;
        this.progressBar = progressBar;
        refreshData(mode);
    }

    /** Loads the installed apps off the main thread: mode 0 all of them, mode 1 without system apps. */
    public void refreshData(int mode) {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            PackageManager pm = activity.getPackageManager();
            List<App> loaded = new ArrayList<>();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                ApplicationInfo ai = info.applicationInfo;
                // FLAG_SYSTEM is one bit in flags, so a non-zero AND marks a system app; mode 0
                // skips this test and keeps every package.
                if (mode == 0 || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Label and icon are loaded here on the worker thread, so binding a row later
                    // only reads fields.
                    loaded.add(new App(ai.loadLabel(pm).toString(), info.packageName, ai.loadIcon(pm),
                            info.lastUpdateTime));
                }
            }
            // Sorted before publishing, so the first layout already shows the chosen order.
            sortBy(loaded);
            activity.runOnUiThread(() -> {
                apps = loaded;
                dataSet = loaded;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                notifyDataSetChanged();
            });
        }).start();
    }

    public List<App> getDataSet() {
        return dataSet;
    }

    /** Sorts by the saved choice: newest update first, or name A-Z. */
    public void sortBy(List<App> list) {
        // The sort choice is read from shared preferences on every call; with nothing saved the
        // update-time order applies.
        if (new SortPreferences(activity).preferences.getInt("get_app_sort", R.id.rbAppUpdated) == R.id.rbAppName) {
            Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
        } else {
            // Newest first: with update times 3000 and 2000, the 3000 app comes first.
            Collections.sort(list, (a, b) -> Long.compare(b.updated, a.updated));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        App app = dataSet.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.name);
        holder.info.setText(app.packageName);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /** Keeps the apps whose name holds the (lower-case) query. */
    public class AppFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            List<App> found = new ArrayList<>();
            for (App app : apps) {
                if (app.name.toLowerCase().contains(query)) {
                    found.add(app);
                }
            }
            sortBy(found);
            FilterResults results = new FilterResults();
            results.values = found;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence query, FilterResults results) {
            // Runs on the main thread and replaces only the shown list; apps stays whole for the
            // next search.
            dataSet = (List<App>) results.values;
            notifyDataSetChanged();
        }
    }

    public static class App {
        public final String name, packageName;
        public final Drawable icon;
        public final long updated;

        App(String name, String packageName, Drawable icon, long updated) {
            this.name = name;
            this.packageName = packageName;
            this.icon = icon;
            this.updated = updated;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name, info;

        public ViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself; the
            // three views are looked up once here so binding does no view searches.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
            icon = itemView.findViewById(R.id.ivIcon);
            name = itemView.findViewById(R.id.tvName);
            info = itemView.findViewById(R.id.tvInfo);
        }
    }
}
