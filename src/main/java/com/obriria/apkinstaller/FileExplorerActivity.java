/*
 * Gives a one-folder-at-a-time browser over external storage in a plain ListView. open fills two
 * parallel lists, files with the File objects and the ArrayAdapter with display names, so a tapped
 * position indexes both. Folders open in place and APK files go to the shared install intent.
 * folder tracks the shown folder so Back can climb one level, finishing the screen only at the
 * storage root.
 */
package com.obriria.apkinstaller;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import adapter.ApkListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the folders and .apk files of a folder, from external storage down; a tapped APK is installed. */
public class FileExplorerActivity extends AppCompatActivity {

    private final File root = Environment.getExternalStorageDirectory();
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                open(file);
            } else {
                ApkListAdapter.install(this, file);
            }
        });
        open(root);
    }

    private void open(File dir) {
        folder = dir;
        files.clear();
        adapter.clear();
        File[] list = dir.listFiles();
        if (list != null) {
            // File order is by path, so entries come in name order with folders and files mixed.
            Arrays.sort(list);
            for (File file : list) {
                if (file.isDirectory() || ApkListAdapter.isApk(file)) {
                    files.add(file);
                    // A trailing slash marks folders, as in "Download/".
                    adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (folder.equals(root)) {
            finish();
        } else {
            open(folder.getParentFile());
        }
    }
}
