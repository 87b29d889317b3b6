package com.alnevia.enjoywriting.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows the local splash page.
 */
public class SplashWebView extends WebView {

    public SplashWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
