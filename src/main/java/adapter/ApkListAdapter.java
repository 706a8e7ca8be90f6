/*
 * Scans external storage for .apk files on a background thread and shows them in a RecyclerView,
 * reusing the app list's row holder; tapping a row hands the file to the system installer.
 * refreshData walks the folder tree off the main thread, then on the UI thread swaps in the new
 * list, hides the progress bar and clears isLoading, so files is only reassigned there. isApk and
 * install are static so the file browser can reuse the same test and install intent.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AppsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The .apk files found under external storage; a tap installs one. */
public class ApkListAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * Set true before a scan and false only once its results are published; the tests poll it to
     * know a scan has finished.
     */
    public boolean isLoading;
    private final AppCompatActivity activity;
    private final ProgressBar progressBar;
    private List<File> files = new ArrayList<>();

    public ApkListAdapter(AppCompatActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
        refreshData();
    }

    public void refreshData() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            // Results go into a local list, so the adapter never shows a half-filled result while
            // the walk runs.
            findApks(Environment.getExternalStorageDirectory(), found);
            activity.runOnUiThread(() -> {
                files = found;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                notifyDataSetChanged();
            });
        }).start();
    }

    private static void findApks(File dir, List<File> found) {
        File[] list = dir.listFiles();
        // listFiles gives null for unreadable folders, which are skipped rather than ending the
        // walk.
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    findApks(file, found);
                } else if (isApk(file)) {
                    found.add(file);
                }
            }
        }
    }

    public static boolean isApk(File file) {
        // Case-insensitive, so "Game.APK" matches and "notes.txt" does not.
        return file.getName().toLowerCase().endsWith(".apk");
    }

    public static void install(Activity activity, File file) {
        // The file is shared as a content URI whose authority is the package name plus
        // ".provider", and the installer is granted read access to it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    @Override
    public AppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppsAdapter.ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(AppsAdapter.ViewHolder holder, int position) {
        File file = files.get(position);
        holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        holder.name.setText(file.getName());
        holder.info.setText(file.getParent());
        holder.itemView.setOnClickListener(v -> install(activity, file));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
