/*
 * Robolectric tests that drive the real screens: the start screen's routing, ads, permission
 * request and rating prompt, the two main tabs, the app list's search and sort, the APK tab's scan
 * and install intent, and the file browser. Background loads are awaited through waitFor, which
 * polls and idles the main looper. Before each test, installAppsAndFiles installs two fake
 * packages, one system and one user, and creates three files under external storage.
 */
package com.obriria.apkinstaller;

import static com.obriria.apkinstaller.ui.main.PlaceholderFragment.appAdapter;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.ApkListAdapter;
import adapters.AppsAdapter;
import com.gappshot.ads.AdsManager;
import com.obriria.apkinstaller.ui.main.PlaceholderFragment;
import d.PurchaseStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs the activity through create, start and resume, then drains the main looper so posted
     * work such as showing the prompt has happened.
     */
    private static StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DialogFragment votePrompt(StartActivity activity) {
        // The vote prompt is looked up by an empty tag on the framework fragment manager; null
        // means it was never shown.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    private static void assertOpensMain(StartActivity activity) {
        // getNextStartedActivity takes the intent off the queue, so each call checks a new launch.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidStartOpensMainScreenAndKeepsStartScreen() {
        // Reset first, because the flag is static and would carry over from an earlier test.
        AdsManager.initialized = false;
        StartActivity activity = start();
        assertOpensMain(activity);
        assertTrue(AdsManager.initialized);
        // 1000 is the same request code StartupHelper passes for the storage permission.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotNull(votePrompt(activity));

        activity.findViewById(R.id.btnStart).performClick();
        assertOpensMain(activity);
        activity.findViewById(R.id.ivStart).performClick();
        assertOpensMain(activity);
        // The counter is static, so the check compares against its value just before the click.
        int banners = AdsManager.bannerRequests;
        activity.findViewById(R.id.llBannerAd).performClick();
        assertEquals(banners + 1, AdsManager.bannerRequests);

        // Without a purchase the start screen stays open after launching the main one, until Back
        // finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseOpensMainScreenAndFinishesWithoutPrompt() {
        // commit rather than apply, so the flag is written before the activity reads it.
        new PurchaseStatus(RuntimeEnvironment.getApplication()).preferences.edit()
                .putBoolean("product_purchase", true).commit();
        StartActivity activity = start();
        assertOpensMain(activity);
        assertTrue(activity.isFinishing());
        assertNull(votePrompt(activity));
    }

    @Test
    public void rateIsRecordedOpensStoreAndPromptShowsOnce() {
        StartActivity activity = start();
        assertOpensMain(activity);
        ((AlertDialog) votePrompt(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the next launch is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The store link is the market: URI built from the package name.
        assertEquals("market://details?id=com.obriria.apkinstaller",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(new PurchaseStatus(activity).isUserVote());
        // A second start after voting must show no prompt.
        assertNull(votePrompt(start()));
    }

    @Test
    public void mainScreenShowsBothTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals("Apps", tabs.getPageTitle(0));
        assertEquals("APK files", tabs.getPageTitle(1));
        assertEquals(View.VISIBLE, tab(activity, 1).findViewById(R.id.llMenuApps).getVisibility());
        assertEquals(View.VISIBLE, tab(activity, 2).findViewById(R.id.llMenuApk).getVisibility());
    }

    /** Runs the main looper until what background threads post to it is done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View tab(MainActivity activity, int section) {
        // Section n is taken from index n-1 of the fragment manager's list.
        return activity.getSupportFragmentManager().getFragments().get(section - 1).getView();
    }

    /** Pulls to refresh, as a swipe down does. */
    private static void pull(View tab) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    private static void install(String label, boolean system, long updated) {
        PackageInfo info = new PackageInfo();
        // Spaces become dots, so "Alpha User" gets the package test.Alpha.User.
        info.packageName = "test." + label.replace(' ', '.');
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so this becomes App.name.
        info.applicationInfo.nonLocalizedLabel = label;
        // Only the FLAG_SYSTEM bit decides whether mode 1 hides the app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<String> names(AppsAdapter adapter) {
        return adapter.getDataSet().stream().map(app -> app.name).collect(Collectors.toList());
    }

    @Before
    public void installAppsAndFiles() throws Exception {
        // Beta is the system app with the later update time, so in update order it comes before
        // Alpha.
        install("Beta System", true, 3000);
        install("Alpha User", false, 2000);
        // FileProvider keeps the storage root of the first test, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Two APKs, one in a subfolder, and one non-APK that the scan and the browser must leave
        // out.
        file("Download/one.apk");
        file("Download/notes.txt");
        file("top.apk");
    }

    @Test
    public void appsTabSwitchesToUserAppsKeepsTheChoiceAndRefreshes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appAdapter is read anew on each check rather than captured, so the wait follows the
        // field's current adapter.
        waitFor(() -> !appAdapter.isLoading);
        assertTrue(names(appAdapter).containsAll(Arrays.asList("Beta System", "Alpha User")));

        // Choosing user apps should reload the list without the system package.
        tab(activity, 1).findViewById(R.id.rbUser).performClick();
        waitFor(() -> !appAdapter.isLoading);
        assertFalse(names(appAdapter).contains("Beta System"));
        assertTrue(names(appAdapter).contains("Alpha User"));

        // A fresh activity checks that the user-apps choice was saved and is shown again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !appAdapter.isLoading);
        assertTrue(((RadioButton) tab(activity, 1).findViewById(R.id.rbUser)).isChecked());
        assertFalse(names(appAdapter).contains("Beta System"));

        // Installed after the screen has loaded, so only a refresh can make them appear; only the
        // system flag separates them.
        install("Gamma User", false, 1000);
        install("Delta System", true, 1000);
        PlaceholderFragment.apkAdapter.isLoading = true;
        pull(tab(activity, 1));
        waitFor(() -> names(appAdapter).contains("Gamma User"));
        assertFalse(names(appAdapter).contains("Delta System"));
    }

    @Test
    public void appsScreenSearchesSortsAndClearsSearchOnBack() throws Exception {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        waitFor(() -> !AppsActivity.adapter.isLoading);
        List<String> all = names(AppsActivity.adapter);
        // In update order Beta (3000) leads Alpha (2000); subList(0, 2) lets other packages follow
        // them.
        assertEquals(Arrays.asList("Beta System", "Alpha User"), all.subList(0, 2));

        // A lower-case query, as the filter matches against lower-cased names; it is set without
        // submitting.
        activity.searchView.setQuery("alp", false);
        waitFor(() -> names(AppsActivity.adapter).equals(Arrays.asList("Alpha User")));
        // The first Back clears the search and keeps the screen open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // all was captured before the search, so the full list in its old order must come back.
        waitFor(() -> names(AppsActivity.adapter).equals(all));

        View dialog = openSortDialog(activity);
        dialog.findViewById(R.id.rbAppName).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        List<String> byName = new ArrayList<>(all);
        // Expected order: the same names sorted case-insensitively, as sortBy does for the name
        // choice.
        byName.sort(String::compareToIgnoreCase);
        assertEquals(byName, names(AppsActivity.adapter));

        dialog = openSortDialog(activity);
        dialog.findViewById(R.id.rbAppUpdated).performClick();
        // Cancel must drop the change, so reopening still shows name order checked.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(((RadioButton) openSortDialog(activity).findViewById(R.id.rbAppName)).isChecked());

        // With no search active, Back now finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static View openSortDialog(AppsActivity activity) {
        // Opens the sort dialog through the options menu and drains the looper so it is showing;
        // its decor view holds the radio buttons and the OK and Cancel buttons.
        shadowOf(activity).clickMenuItem(R.id.action_order_by);
        shadowOf(Looper.getMainLooper()).idle();
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("")).getDialog().getWindow().getDecorView();
    }

    private static void file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created first; createNewFile leaves an existing file as it is.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static void assertInstalls(Intent intent, String name) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The authority must be the package name plus ".provider", as ApkListAdapter.install
        // builds it.
        assertEquals("com.obriria.apkinstaller.provider", intent.getData().getAuthority());
        // Only the file name is checked, since the path before it comes from the provider's path
        // mapping.
        assertTrue(intent.getData().getPath().endsWith("/" + name));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are the display strings, so folders carry their trailing slash.
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void apkTabListsApkFilesInstallsOnTapAndRescans() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApkListAdapter adapter = PlaceholderFragment.apkAdapter;
        waitFor(() -> !adapter.isLoading);
        // Only one.apk and top.apk count; notes.txt is left out.
        assertEquals(2, adapter.getItemCount());

        // The row is created and bound by hand at position 0, and its own name is checked below
        // because the scan's order is not sorted.
        AppsAdapter.ViewHolder row = adapter.onCreateViewHolder(tab(activity, 2).findViewById(R.id.recycleView), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        assertInstalls(shadowOf(activity).getNextStartedActivity(), row.name.getText().toString());

        file("new/three.apk");
        // A pull must rescan and pick up the new file, giving three.
        pull(tab(activity, 2));
        waitFor(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void fileExplorerAsksForPermissionThenBrowsesAndInstalls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menuApk = tab(activity, 2).findViewById(R.id.llMenuApk);
        ShadowActivity shadow = shadowOf(activity);
        menuApk.performClick();
        // Without the permission the tap asks with code 1001; the request shows as one started
        // activity and then the queue is empty, so the browser did not open.
        assertEquals(1001, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // After granting, the same tap should open the browser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menuApk.performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), open.getComponent().getClassName());
        // The browser is built from the intent the tap produced.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, open).setup().get();
        ListView list = (ListView) ((ViewGroup) explorer.findViewById(android.R.id.content)).getChildAt(0);
        // "Download" sorts before "top.apk" because upper-case letters come before lower-case
        // ones; notes.txt sits inside Download and is hidden there.
        assertEquals(Arrays.asList("Download/", "top.apk"), items(list));

        // Position 0 is the folder, which opens in place; inside it position 0 is one.apk, and
        // tapping it installs.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("one.apk"), items(list));
        list.performItemClick(null, 0, 0);
        assertInstalls(shadowOf(explorer).getNextStartedActivity(), "one.apk");

        // Back from Download returns to the root list; Back at the root finishes the screen.
        explorer.onBackPressed();
        assertEquals(Arrays.asList("Download/", "top.apk"), items(list));
        assertFalse(explorer.isFinishing());
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }
}
