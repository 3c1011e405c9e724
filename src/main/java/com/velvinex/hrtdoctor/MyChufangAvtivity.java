/*
 * Shows the user's prescriptions on a three-page tabbed screen. Each page is a MychufangFragment
 * built for its position, 0 to 2. Two listeners keep the ViewPager and the TabLayout in step in
 * both directions. The options menu opens WebviewActivity with either a prescription help page or
 * the customer-service page.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velvinex.hrtdoctor.fragment.MychufangFragment;

import java.util.Objects;

public class MyChufangAvtivity extends BaseNewActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chufang);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("我的处方");

        // Objects.requireNonNull throws a NullPointerException here if setSupportActionBar left no
        // action bar. The navigation click only finishes the screen.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());


        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // Swiping pages moves the selected tab, and the next line makes tapping a tab move the
        // page. Both are needed for the two to stay in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));


    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position is passed through unchanged, so each fragment decides its own content from 0, 1
         * or 2.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return MychufangFragment.newInstance(position);
        }

        /**
         * This count bounds the positions getItem receives to 0–2.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_chufang, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Both menu actions differ only in title and URL. Neither finishes this screen, so
            // back returns to the tabs.
            Intent intent =new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "处方操作说明");
            intent.putExtra("url", "https://portal.example/portal/page/index/id/67");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_kefu) {
            Intent intent =new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "联系客服");
            intent.putExtra("url", "https://portal.example/wap/index/servicecenter");
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
