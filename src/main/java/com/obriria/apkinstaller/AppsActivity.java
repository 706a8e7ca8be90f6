/*
 * Shows the installed apps in a RecyclerView backed by a static AppsAdapter, which the activity,
 * the toolbar search and the nested sort dialog all reach. onCreate builds the adapter with a mode
 * of 1 or 0 read from the "apps_user_selected" preference, and swipe-to-refresh reloads it with
 * the same freshly read mode. The SearchView exists only after onCreateOptionsMenu runs, so the
 * refresh and back handlers check it for null. The sort dialog saves the chosen radio button id
 * through SortPreferences and then re-sorts the adapter's current data in place.
 */
package com.obriria.apkinstaller;

import adapters.AppsAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdManager;

import helpers.ResourceUtils;

import preferences.SortPreferences;

import utils.ContextHolder;
import utils.ThemeLoader;

import java.lang.reflect.Field;

public class AppsActivity extends AppCompatActivity {

    /**
     * Static so that SortDialog, a static nested class with no reference to this activity, can
     * reach the list. It is set in onCreate and cleared in onDestroy, and every callback that uses
     * it outside onCreate checks it for null first.
     */
    @SuppressLint("StaticFieldLeak")
    public static AppsAdapter adapter;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu and takes the action view.
     */
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try, so a Throwable at any step skips the steps after it
        // without ending the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_apps);

            AdManager.showAd(this);

            setupToolbar();

            ProgressBar progressBar = findViewById(R.id.pbCircle);
            // Tints the indeterminate spinner blue; the same progress bar is handed to the adapter
            // below.
            progressBar.getIndeterminateDrawable().setColorFilter(ResourceUtils.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY);

            ContextHolder contextHolder = new ContextHolder(this);
            RecyclerView recyclerView = findViewById(R.id.rvApps);
            // The adapter is stored in the static field in the same expression that attaches it.
            // The third argument is 1 when "apps_user_selected" is true and 0 when it is false or
            // absent.
            recyclerView.setAdapter(adapter = new AppsAdapter(this, progressBar,
                    contextHolder.context.getSharedPreferences(contextHolder.context.getPackageName(),
                            Context.MODE_PRIVATE).getBoolean("apps_user_selected", false) ? 1 : 0));
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);

            final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.slAppRefresh);
            int blueColor = ResourceUtils.getColor(this, R.color.blue);
            // Passing the same color three times keeps the refresh indicator blue as it cycles
            // through its scheme.
            swipeRefreshLayout.setColorSchemeColors(blueColor, blueColor, blueColor);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Collapsing the search view resets its query text before the list is reloaded.
                if (searchView != null) {
                    searchView.onActionViewCollapsed();
                }
                // A reload starts only when the adapter is not already loading, so repeated swipes
                // do not start overlapping loads. The mode is read again here, so a changed
                // preference takes effect on refresh.
                if (!adapter.isLoading) {
                    adapter.refreshData(contextHolder.context.getSharedPreferences(contextHolder.context.getPackageName(),
                            Context.MODE_PRIVATE).getBoolean("apps_user_selected", false) ? 1 : 0);
                }
                // The swipe indicator is hidden at once, whether or not a reload was started.
                swipeRefreshLayout.setRefreshing(false);
            });

            final SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            int lightThemeColor = ResourceUtils.getColor(this, R.color.white);
            int darkThemeColor = ResourceUtils.getColor(this, R.color.black);

            ThemeLoader.load(this, R.color.black,
                    R.color.white, R.color.black_background, R.color.dark_light);

            LinearLayout linearLayout = findViewById(R.id.llMain);
            // A true "dark_mode" gives a black background; false or a missing key gives white.
            if (sharedPreferences.getBoolean("dark_mode", false)) {
                linearLayout.setBackgroundColor(darkThemeColor);
            } else {
                linearLayout.setBackgroundColor(lightThemeColor);
            }
        } catch (Throwable th) {
            //nothing
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference lets the adapter, which was built with this activity, be
        // released. The null checks in the search and sort callbacks then see that no list exists.
        adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_order_by) {
            try {
                // The dialog is shown with an empty tag. If showing fails, the error is ignored
                // and the item is still reported as handled.
                new SortDialog().show(getSupportFragmentManager(), "");
            } catch (Throwable th) {
                //nothing
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets a white title on a blue bar, installs the toolbar as the action bar and shows a back
     * icon, which is handled as android.R.id.home. If there is no toolbar in the layout, nothing
     * happens.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.installed_apps));
            toolbar.setTitleTextColor(ResourceUtils.getColor(getApplicationContext(), R.color.white));
            toolbar.setBackgroundColor(ResourceUtils.getColor(getApplicationContext(), R.color.blue));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty search. For example, with the query "cam" one press clears
        // and collapses the search view, and a second press finishes the activity.
        if (searchView != null && !searchView.getQuery().toString().isEmpty()) {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_apps, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search_widget);
        searchView = (SearchView) menuItem.getActionView();
        if (searchView != null) {
            EditText txtSearch = searchView.findViewById(R.id.search_src_text);
            txtSearch.setTextColor(getResources().getColor(R.color.white));
            txtSearch.setHintTextColor(getResources().getColor(R.color.white));

            try {
                // Search icon field of the shrunk SearchView
                Field field = SearchView.class.getDeclaredField("u");
                field.setAccessible(true);
                ImageView image = (ImageView) field.get(searchView);
                if (image != null) {
                    image.setImageResource(R.drawable.ic_search);
                }
            } catch (Throwable th) {
                //nothing
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter != null) {
                        // Each change runs a new AppFilter on the lowercased text, so "Maps"
                        // filters as "maps". An empty query passes "" to the filter.
                        adapter.new AppFilter().filter(newText.toLowerCase());
                    }
                    return true;
                }
            });
        }
        return true;
    }

    /**
     * A dialog fragment that lets the user pick the app sort order from a radio group and saves it
     * only when OK is pressed.
     */
    public static class SortDialog extends DialogFragment {

        /**
         * Holds the id of the checked radio button. It is updated on every check change and
         * written to preferences only on OK, so Cancel discards it.
         */
        public int selectedSort;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (getActivity() != null) {
                View view = null;
                try {
                    view = getActivity().getLayoutInflater().inflate(
                            R.layout.alert_dialog_app_sort_by,
                            getActivity().findViewById(android.R.id.content), false);
                } catch (Throwable th) {
                    try {
                        dismiss();
                    } catch (Throwable thr) {
                        //nothing
                    }
                }
                if (view != null) {
                    final SortPreferences sortPreferences = new SortPreferences(getActivity());
                    // The stored value is a radio button id, so it can be passed straight to
                    // check(). When nothing is stored, rbAppUpdated is checked.
                    selectedSort = sortPreferences.preferences.getInt("get_app_sort", R.id.rbAppUpdated);

                    RadioGroup radioGroup = view.findViewById(R.id.rgOrderBy);
                    Button btnOk = view.findViewById(R.id.btnOk);
                    Button btnCancel = view.findViewById(R.id.btnCancel);

                    radioGroup.check(selectedSort);

                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> selectedSort = checkedId);

                    btnOk.setOnClickListener(v -> {
                        sortPreferences.setAppSort(selectedSort);
                        if (adapter != null) {
                            // The current data set is re-sorted and every row from 0 to the item count
                            // is rebound. An empty list notifies a range of zero.
                            adapter.sortBy(adapter.getDataSet());
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        }

                        try {
                            dismiss();
                        } catch (Throwable th) {
                            //nothing
                        }
                    });

                    btnCancel.setOnClickListener(v -> {
                        try {
                            dismiss();
                        } catch (Throwable th) {
                            //nothing
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view);

                    try {
                        // show() builds and displays the dialog at once. If that throws, create()
                        // builds the same view without showing it, and the fragment displays it.
                        // Either way the window gets the white background and a width of 280 dp
                        // converted to pixels.
                        AlertDialog alert = builder.show();
                        if (alert.getWindow() != null) {
                            alert.getWindow().setBackgroundDrawable(ResourceUtils.getDrawable(getActivity(),
                                    R.drawable.dialog_bg_white));
                            alert.getWindow().setLayout(ResourceUtils.dpToPx(280),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        return alert;
                    } catch (Throwable th) {
                        AlertDialog alert = builder.create();
                        if (alert.getWindow() != null) {
                            alert.getWindow().setBackgroundDrawable(ResourceUtils.getDrawable(getActivity(),
                                    R.drawable.dialog_bg_white));
                            alert.getWindow().setLayout(ResourceUtils.dpToPx(280),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        return alert;
                    }
                }
            }

            // Reached when there is no activity or inflation failed, in which case dismiss was
            // already requested; the base dialog is returned.
            return super.onCreateDialog(savedInstanceState);
        }

    }

}
