/*
 * Hosts one of two list screens, chosen by the section number in the fragment's arguments. Section
 * 1 lists apps through AppListAdapter, with a radio group that saves the chosen type and reloads
 * the list. Section 2 lists APKs through ApkListAdapter, with a menu row that opens
 * FileExplorerActivity once the storage permission check passes. The adapters and progress bar
 * live in static fields, so every instance shares them. A swipe-to-refresh gesture reloads
 * whichever adapter the current section uses.
 */
package com.obriria.apkinstaller.ui.main;

import adapter.ApkListAdapter;
import adapter.AppListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obriria.apkinstaller.FileExplorerActivity;
import com.obriria.apkinstaller.R;

import androidx.appcompat.app.AppCompatActivity;
import d.r.PermissionUtils;

import java.util.Objects;

import settings.AppSettings;

public class PlaceholderFragment extends Fragment {

    /**
     * These statics are shared by every instance, and each onCreateView overwrites the one for its
     * section, so they refer to the adapter of the view created most recently.
     */
    @SuppressLint("StaticFieldLeak")
    public static AppListAdapter appAdapter;
    @SuppressLint("StaticFieldLeak")
    public static ApkListAdapter apkAdapter;

    /**
     * Read only at view creation, when its current value is handed to the new adapter.
     */
    @SuppressLint("StaticFieldLeak")
    public static ProgressBar progressBar;

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stays 1 when the fragment has no arguments, so the apps section is the default.
     */
    public int sectionNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When the key is absent, getInt returns 0, which matches neither branch, so no
            // adapter is set and refresh only stops the spinner.
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);

        RecyclerView recycleView = root.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleView.setItemAnimator(null);

        LinearLayout llMenuApps = root.findViewById(R.id.llMenuApps);
        LinearLayout llMenuApk = root.findViewById(R.id.llMenuApk);

        if (sectionNumber == 1) {
            appAdapter = new AppListAdapter((AppCompatActivity) getActivity(), progressBar);
            recycleView.setAdapter(appAdapter);
            llMenuApps.setVisibility(View.VISIBLE);
            llMenuApk.setVisibility(View.GONE);

            RadioGroup rgAppsSelector = root.findViewById(R.id.rgAppsSelector);
            AppSettings appSettings = new AppSettings(Objects.requireNonNull(getActivity()));
            // Restores the saved radio button id, so the last chosen list type is checked again.
            rgAppsSelector.check(appSettings.getAppType());
            rgAppsSelector.setOnCheckedChangeListener((group, checkedId) -> {

                // Stores the checked radio id itself, not 0 or 1, under get_app_type; the refresh
                // handler reads this key back.
                SharedPreferences.Editor editor = appSettings.preferences.edit();
                editor.putInt("get_app_type", checkedId);
                editor.apply();

                // rbInstalled maps to 0, and any other checked id maps to 1.
                if (checkedId == R.id.rbInstalled) {
                    appAdapter.refreshData(0);
                } else {
                    appAdapter.refreshData(1);
                }
            });
        } else if (sectionNumber == 2) {
            apkAdapter = new ApkListAdapter((AppCompatActivity) getActivity(), progressBar);
            recycleView.setAdapter(apkAdapter);
            llMenuApps.setVisibility(View.GONE);
            llMenuApk.setVisibility(View.VISIBLE);

            llMenuApk.setOnClickListener(v -> {
                try {
                    // When the permission check with request code 1001 returns false, nothing is
                    // opened on this tap.
                    if (getActivity() != null && PermissionUtils.checkWriteExternalStoragePermission((AppCompatActivity) getActivity(), 1001)) {

                        Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
                        // Starts the activity only if some activity resolves the intent.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                } catch (Throwable ignored) {
                }
            });
        }

        SwipeRefreshLayout swipeRefresh = root.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(() -> {
            // Skips the reload while the adapter reports it is still loading, so two loads do not
            // overlap.
            if (sectionNumber == 1 && !appAdapter.isLoading) {
                Context activity = Objects.requireNonNull(getActivity());
                // Falls back to rbInstalled when no choice was saved, giving refreshData(0) on
                // first use.
                if (activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                        .getInt("get_app_type", R.id.rbInstalled) == R.id.rbInstalled) {
                    appAdapter.refreshData(0);
                } else {
                    appAdapter.refreshData(1);
                }
            } else if (sectionNumber == 2 && !apkAdapter.isLoading) {
                apkAdapter.refreshData();
            }

            // Runs even when no reload was started, so the spinner never stays on.
            swipeRefresh.setRefreshing(false);
        });
        return root;
    }
}
