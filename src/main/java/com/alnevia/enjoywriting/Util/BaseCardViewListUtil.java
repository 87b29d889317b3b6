/*
 * Drives a RecyclerView list with pull-to-refresh and load-more on scrolling for any item type,
 * leaving data fetching to subclasses through three abstract methods. init binds the swipe layout,
 * a linear layout manager and the adapter, then initRecyclerViewEvent seeds the adapter list from
 * getInitDataListUtil and installs the scroll listener. A pull or onRefresh runs ReLoadTask, which
 * fetches getAllDataListUtil and replaces the adapter's data. Stopping on the last row runs
 * LoadMoreTask, which fetches getAddDataListUtil and appends it. The isLoad flag allows one
 * load-more at a time, and the swipe spinner shows while either task runs.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.SyLinearLayoutManager;
import com.alnevia.enjoywriting.common.factory.SwipeRefreshLayoutFactory;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardViewListUtil<T> implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;

    public RecyclerView mRecyclerView;
    public LinearLayoutManager mRecyclerViewLayoutManager;
    public BaseRecyclerAdapter<T> mAdapter;

    protected Context context;

    /**
     * Position of the last visible row, updated on every scroll and compared with the item count
     * when scrolling stops.
     */
    public int lastVisibleItem;
    /**
     * Set when a LoadMoreTask starts and cleared only in its finalHandle; while true, further
     * end-of-list triggers are ignored.
     */
    protected boolean isLoad = false;

    /**
     * Views are looked up in the activity's content, so setContentView must already have run.
     */
    public void init(BaseActivity act, int rSwipeRefresh, int rRecyclerView, BaseRecyclerAdapter adapter) {
        context = act;
        mSwipeRefreshLayout = SwipeRefreshLayoutFactory.create(act, rSwipeRefresh);

        mRecyclerView = (RecyclerView) act.findViewById(rRecyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewLayoutManager = new SyLinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        initRecyclerViewEvent();
    }

    //用于Fragment使用
    public View init(Context context, LayoutInflater inflater, ViewGroup container,
                     int rLayout, int rSwipeRefresh, int rRecyclerView,
                     BaseRecyclerAdapter adapter) {
        // Views are found inside the newly inflated rLayout, which is not attached to container;
        // the inflated view is returned for the caller to use.
        this.context = context;
        View view = inflater.inflate(rLayout, container, false);
        mSwipeRefreshLayout = SwipeRefreshLayoutFactory.create(view, rSwipeRefresh);
        mRecyclerView = (RecyclerView) view.findViewById(rRecyclerView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewLayoutManager = new SyLinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        initRecyclerViewEvent();
        return view;
    }

    public void initRecyclerViewEvent() {
        // Seeds the list at once, before any refresh; a null result leaves mDataList null until
        // UIReloadItem or UIAddItem replaces it with an empty list.
        mAdapter.mDataList = getInitDataListUtil();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isLoad) {
                    return;
                }
                // Fires when scrolling stops on the final row: with 10 items the last index is 9,
                // and 9 + 1 == 10 starts a LoadMoreTask.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // Set before the task starts, so another idle event during the load cannot
                    // start a second one.
                    isLoad = true;
                    new LoadMoreTask(context).execute(0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition gives the adapter index of the last row on screen,
                // even if it is only partly visible.
                lastVisibleItem = mRecyclerViewLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public abstract List<T> getAllDataListUtil() throws ExecuteException;

    public abstract List<T> getAddDataListUtil() throws ExecuteException;

    public abstract List<T> getInitDataListUtil();

    @Override
    public void onRefresh() {
        // Called by the swipe layout on a pull and public so code can also force a reload; reloads
        // are not guarded by isLoad, so each call starts a new ReLoadTask.
        new ReLoadTask(context).execute(0);
    }

    protected class ReLoadTask extends BaseAsyncTask<Integer, Integer, List<T>> {

        public ReLoadTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<T> doInBackgroundCall(Integer... params)
                throws ExecuteException {
            return getAllDataListUtil();
        }

        @Override
        protected void successHandle(List<T> newData) {
            UIReloadItem(newData);
        }

        @Override
        protected void finalHandle(List<T> newData) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }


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
            // Clearing the flag here lets the next end-of-list stop trigger another load.
            isLoad = false;
        }

    }


    /**
     * Replaces the whole list: all old rows are reported removed, then the new rows are inserted
     * from position 0. With 5 old and 3 new rows this is remove (0, 5), then insert (0, 3). A null
     * or empty result leaves the list empty.
     */
    public void UIReloadItem(List<T> newData) {
        int total;
        if (mAdapter.mDataList == null)
            mAdapter.mDataList = new ArrayList<T>();
        total = mAdapter.mDataList.size();
        mAdapter.mDataList.clear();
        mAdapter.notifyItemRangeRemoved(0, total);
        if (newData != null && newData.size() != 0) {
            mAdapter.mDataList.addAll(newData);
            mAdapter.notifyItemRangeInserted(0, newData.size());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Appends after the current rows: with 10 rows and 5 loaded, posStart is 10 and rows 10 to 14
     * are reported inserted. A null or empty result changes nothing.
     */
    protected void UIAddItem(List<T> loadData) {
        if (loadData == null || loadData.size() == 0) {
            return;
        }
        int posStart;
        if (mAdapter.mDataList == null)
            mAdapter.mDataList = new ArrayList<T>();
        posStart = mAdapter.mDataList.size();
        mAdapter.mDataList.addAll(loadData);
        mAdapter.notifyItemRangeInserted(posStart, loadData.size());
    }

}
