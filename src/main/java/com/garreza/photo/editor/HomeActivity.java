/*
 * Sets up the launcher: the app-name toolbar, the two storage folders, and a pager whose page
 * count and titles come from tabTitles. Position 0 gets a OneTabFragment, and any other position
 * gets a TwoTabFragment.
 */
package com.garreza.photo.editor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.io.File;

/**
 * Launcher: a toolbar over a pager holding the two home tabs. It creates the folders that every
 * screen writes into: PIPCollage for saved pictures and .pipcollagetemp for working copies.
 */
public class HomeActivity extends AppCompatActivity {
    private String[] tabTitles = {"Collage", "More"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        File storage = Environment.getExternalStorageDirectory();
        // mkdirs also creates any missing parent folders and does nothing when the folder already
        // exists; its boolean result is ignored here.
        new File(storage, "PIPCollage").mkdirs();
        new File(storage, ".pipcollagetemp").mkdirs();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager doesn't
                // already hold that page's fragment, so each call is expected to return a new
                // instance.
                return position == 0 ? new OneTabFragment() : new TwoTabFragment();
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
    }
}
