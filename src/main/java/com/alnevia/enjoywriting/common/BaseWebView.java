package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView that keeps links inside itself and shows page loading in a ProgressBar.
 */
public class BaseWebView extends WebView {

    private ProgressBar progressView;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressView == null) {
                    return;
                }
                // The bar follows the page until it is fully loaded, then goes away.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(newProgress);
                }
            }
        });
    }

    public void setProgressView(ProgressBar progressView) {
        this.progressView = progressView;
    }
}
