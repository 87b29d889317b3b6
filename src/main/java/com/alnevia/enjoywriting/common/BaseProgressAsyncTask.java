/*
 * Builds on BaseAsyncTask to show a progress bar before the background work and hide it before the
 * result handlers run.
 */
package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

public abstract class BaseProgressAsyncTask<T1, T2, T3> extends BaseAsyncTask<T1, T2, T3> {
    protected ProgressBar mProgress;

    public BaseProgressAsyncTask(Context context, ProgressBar progress) {
        super(context);
        mProgress = progress;
    }

    @Override
    protected void onPreExecute() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(T3 t3) {
        // Hidden first, so errorHandle, successHandle and finalHandle all run with the bar already
        // gone.
        mProgress.setVisibility(View.GONE);
        super.onPostExecute(t3);
    }
}
