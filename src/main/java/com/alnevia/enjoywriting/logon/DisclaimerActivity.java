/*
 * Shows the app's bundled HTML disclaimer in a WebView under a toolbar whose back icon closes the
 * screen through ewfinish(), and tears the WebView down when the activity is destroyed.
 */
package com.alnevia.enjoywriting.logon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.common.BaseActivity;

public class DisclaimerActivity extends BaseActivity {

    private Toolbar mToolbar;
    
    private WebView statementView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		
		mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
		mToolbar.setTitle("免责声明");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		this.setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
        		DisclaimerActivity.this.ewfinish();
            }
        });
        
        statementView = (WebView)findViewById(R.id.statement);
		statementView.loadUrl("file:///android_asset/disclaimer.html");
	}
	
	@Override
	public void onDestroy() {
		// The WebView is taken out of its parent and emptied before destroy(), so it is no longer
		// part of the layout when its resources are released; all of this runs before
		// super.onDestroy().
		ViewGroup parent = (ViewGroup)statementView.getParent();
		if (parent != null) parent.removeView(statementView);
		
		statementView.removeAllViews();
		statementView.destroy();
		
		super.onDestroy();
	}
	
	/**
     * 启动该Activity
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, DisclaimerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity, so callers
        // may pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
