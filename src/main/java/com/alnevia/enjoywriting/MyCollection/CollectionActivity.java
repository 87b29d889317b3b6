/*
 * Builds a two-tab screen. A toolbar's back arrow calls ewfinish. Both tab fragments are told
 * through setPreActivity that they run under "MyCollection", then placed in a ViewPager through
 * FragmentAdapter. A TabLayout is then bound to that pager.
 */
package com.alnevia.enjoywriting.MyCollection;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alnevia.enjoywriting.EnjoyClass.EnjoyClassFragment;
import com.alnevia.enjoywriting.FragmentAdapter;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.WritingReview.WritingLobbyFragment;
import com.alnevia.enjoywriting.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's collected class items and writings, as two tabs.
 */
public class CollectionActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection);
        mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("我的收藏");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only exit this screen wires up itself; tab content handles its own clicks.
                ewfinish();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.coll_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.coll_view_pager);

        // Title order must match fragment order, since FragmentAdapter pairs them by index: tab 0
        // is the class list and tab 1 is the writing lobby.
        List<String> titles = new ArrayList<String>();
        titles.add("轻松课堂");
        titles.add("作文大厅");
        // The mode must be set before the pager makes the fragments' views.
        EnjoyClassFragment ef = new EnjoyClassFragment();
        ef.setPreActivity("MyCollection");
        WritingLobbyFragment wf = new WritingLobbyFragment();
        wf.setPreActivity("MyCollection");
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ef);
        fragments.add(wf);

        // The fragments are registered with this activity's support FragmentManager, which
        // FragmentPagerAdapter uses to attach them as pages are shown.
        mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, titles));
        // The tabs take their text from the adapter's getPageTitle, so this runs after the adapter
        // is set.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
