/*
 * Callback that receives a BaseScrollView's new and previous scroll offsets.
 */
package com.alnevia.enjoywriting.common;

public interface IScrollViewListener {
    void onScrollChanged(BaseScrollView scrollView, int x, int y, int oldx, int oldy);
}
