/*
 * Variant of the list helper for a RecyclerView inside a BaseScrollView, where load-more starts
 * when the scroll view reaches its bottom rather than from the RecyclerView's own scroll events.
 * init wires the same swipe layout, layout manager and adapter as the parent, registers itself as
 * the scroll view's listener and keeps the scroll view's first child for height checks. It does
 * not call initRecyclerViewEvent, so no RecyclerView scroll listener is set and the list is not
 * seeded from getInitDataListUtil. Refreshing still goes through the inherited onRefresh and
 * ReLoadTask.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.BaseScrollView;
import com.alnevia.enjoywriting.common.IScrollViewListener;
import com.alnevia.enjoywriting.common.SyLinearLayoutManager;
import com.alnevia.enjoywriting.common.factory.SwipeRefreshLayoutFactory;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

public abstract class BaseScrollViewListUtil<T> extends BaseCardViewListUtil implements IScrollViewListener {

    public BaseScrollView mScrollView;
    private View mContentView;

    public void init(BaseActivity act, int rSwipeRefresh, int rRecyclerView, int rScrollView,
                     BaseRecyclerAdapter adapter){
        context=act;
        mSwipeRefreshLayout=SwipeRefreshLayoutFactory.create(act, rSwipeRefresh);
        mRecyclerView=(RecyclerView) act.findViewById(rRecyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewLayoutManager=new SyLinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mAdapter=adapter;
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mScrollView=(BaseScrollView)act.findViewById(rScrollView);
        mScrollView.setScrollViewListener(this);
        // The first child is the scrolled content; its measured height is compared with the scroll
        // position on every scroll.
        mContentView = mScrollView.getChildAt(0);
    }

    @Override
    public void onScrollChanged(BaseScrollView scrollView, int x, int y, int oldx, int oldy) {
        if(isLoad){
            return;
        }
        // The bottom is reached when content height is at most scrollY plus the view's height:
        // content 2000 px, scrollY 1200 and height 800 give 2000 <= 2000 and start a load. A null
        // first child never starts one.
        if ((mContentView != null) && (mContentView.getMeasuredHeight() <= scrollView.getScrollY()
                + scrollView.getHeight())) {
            isLoad=true;
            new LoadMoreTask(context).execute(0);
        }
    }

    /**
     * Same fetch-and-append steps as the parent's LoadMoreTask, sharing the inherited isLoad flag;
     * onScrollChanged starts this class's version.
     */
    public class LoadMoreTask extends BaseAsyncTask<Integer, Integer, List<T>> {

        public LoadMoreTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<T> doInBackgroundCall(Integer... params)
                throws ExecuteException {
            return getAddDataListUtil();
        }

        @Override
        protected void successHandle(List<T> loadData) {
            UIAddItem(loadData);
        }

        @Override
        protected void finalHandle(List<T> newData) {
            mSwipeRefreshLayout.setRefreshing(false);
            isLoad=false;
        }

    }

}
