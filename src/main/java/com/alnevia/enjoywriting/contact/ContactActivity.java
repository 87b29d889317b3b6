/*
 * Shows a fixed contact page. It sets up the toolbar like the other sub screens, with a title,
 * white title text and a back icon, and the back arrow calls ewfinish.
 */
package com.alnevia.enjoywriting.contact;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.common.BaseActivity;

/**
 * Shows how to contact the app's team.
 */
public class ContactActivity extends BaseActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        // The layout must contain a view with id sub_toolbar; otherwise findViewById returns null
        // and the next line throws.
        mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("联系我们");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ewfinish();
            }
        });
    }
}
