/*
 * AsyncTask template. An ExecuteException thrown by the subclass's doInBackgroundCall becomes an
 * error flag. On the UI thread, an error shows its message and calls errorHandle; otherwise
 * successHandle is called. finalHandle runs in both cases.
 */
package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.os.AsyncTask;

import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.common.http.ExecuteException;

public abstract class BaseAsyncTask<T1,T2,T3> extends AsyncTask<T1, T2, T3> {
    protected Context mContext;
    protected boolean hasErr=false;
    protected String errMsg=null;
    protected int errCode=0;

    public BaseAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected T3 doInBackground(T1... t1) {
        T3 result = null;
        // The flag is the only link from the background step to onPostExecute about failure.
        hasErr = false;
        try {
            result = this.doInBackgroundCall(t1);
        } catch (ExecuteException e) {
            hasErr = true;
            // Only ExecuteException is caught. The result stays null, so errorHandle and
            // finalHandle receive null; other exceptions are not caught here.
            errMsg = e.getMessage();
        }
        return result;
    }

    protected abstract T3 doInBackgroundCall(T1... t1) throws ExecuteException;

    @Override
    protected void onPostExecute(T3 t3) {
        if (hasErr) {
            AlertUtil.showError(mContext, errMsg);
            errorHandle(t3);
        }else {
            successHandle(t3);
        }
        // Runs after either branch.
        finalHandle(t3);
    }

    protected void errorHandle(T3 t3) {
    }

    protected void successHandle(T3 t3) {
    }

    protected void finalHandle(T3 t3) {
    }
}
