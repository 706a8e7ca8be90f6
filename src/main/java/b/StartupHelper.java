package b;

import androidx.appcompat.app.AppCompatActivity;

import d.r.PermissionUtils;

/** Start-up work: asks for the storage permission that the APK list needs. */
public class StartupHelper {

    public StartupHelper(AppCompatActivity activity) {
        PermissionUtils.checkWriteExternalStoragePermission(activity, 1000);
    }
}
