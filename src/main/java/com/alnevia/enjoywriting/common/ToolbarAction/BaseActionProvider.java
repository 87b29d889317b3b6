/*
 * Abstract base for toolbar action providers that each inflate their own action view and send
 * clicks to the WritingToolbarActivity stored here.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

import com.alnevia.enjoywriting.common.WritingToolbarActivity;

public abstract class BaseActionProvider extends ActionProvider {

    /**
     * Null until setBaseToolbarActivity is called, and subclass click listeners call into it, so
     * set it before a click can happen.
     */
    protected WritingToolbarActivity mToolbarAct;

    public BaseActionProvider(Context context) {
        super(context);
    }

    public void setBaseToolbarActivity(WritingToolbarActivity tact) {
        mToolbarAct = tact;
    }

    @Override
    public abstract View onCreateActionView() ;
}
