/*
 * Base RecyclerView adapter that holds the item list subclasses bind from, plus an optional
 * progress bar reference.
 */
package com.alnevia.enjoywriting.common;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable. Code that changes it directly has to notify the adapter itself.
     */
    public List<T> mDataList = new ArrayList<>();

    private ProgressBar progressBar;

    @Override
    public int getItemCount() {
        // Reports zero items if the list has been set to null.
        return mDataList == null ? 0 : mDataList.size();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
