/*
 * Toolbar action whose view shows a comment count and, when clicked, calls submitComment on the
 * inherited mToolbarAct. The count can be set before or after the view exists.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;

/**
 * Comment entry with a counter; the count is cached and reapplied whenever the view is inflated.
 */
public class CommentActionProvider extends BaseActionProvider {
    private Context mContext;

    private TextView numView;
    /**
     * Holds the last count given, because the TextView may not exist yet when the count arrives.
     */
    private int numComment = 0;

    public CommentActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_comment, null);
        numView = (TextView) view.findViewById(R.id.toolbar_comment_num);
        // Goes through setCommentNum so the field and the view agree; setCommentNum(5) before
        // inflation makes the new view show "5".
        setCommentNum(numComment);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarAct.submitComment();
            }
        });
        return view;
    }

    public void setCommentNum(int numComment) {
        this.numComment = numComment;
        // numView is null until onCreateActionView runs, so an early call only stores the number.
        if (numView != null) {
            // Concatenating with "" turns the int into text; passing the int alone would call
            // setText(int) and look it up as a string resource id.
            numView.setText("" + numComment);
        }
    }
}
