/*
 * Builds the two-tab main screen: a ViewPager whose pages are PlaceholderFragment instances given
 * a 1-based section number, with tab titles from string resources. The progress bar is stored in a
 * static field on PlaceholderFragment before the pager is set up, so the pages can reach it when
 * they are created.
 */
package com.obriria.apkinstaller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obriria.apkinstaller.ui.main.PlaceholderFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PlaceholderFragment.progressBar = findViewById(R.id.progressBar);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // Positions 0 and 1 become sections 1 and 2.
                args.putInt("section_number", position + 1);
                Fragment fragment = new PlaceholderFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_apps : R.string.tab_apk);
            }
        });
    }
}
