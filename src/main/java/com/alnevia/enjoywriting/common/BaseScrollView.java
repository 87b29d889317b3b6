/*
 * Forwards each onScrollChanged to at most one listener, after ScrollView's own handling. It
 * passes itself along with the new and old scroll positions.
 */
package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its IScrollViewListener.
 */
public class BaseScrollView extends ScrollView {

    private IScrollViewListener scrollViewListener;

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(IScrollViewListener scrollViewListener) {
        // Replaces any earlier listener; null turns forwarding off.
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling behaves like a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
