/*
 * Shows the logged-in user's credit total in one text view, under a toolbar whose back arrow
 * closes the screen.
 */
package com.alnevia.enjoywriting.MyPoint;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.common.BaseActivity;

public class MyPointActivity extends BaseActivity {

    private Toolbar mToolbar;
    TextView point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_show);
        mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("我的积分");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ewfinish();
            }
        });
        point=(TextView)findViewById(R.id.my_point);
        // Read once in onCreate, so the value is not updated while the screen stays open;
        // concatenating with an empty string turns it into text.
        point.setText(""+getLoginUser().getCredits());
    }

}
