/*
 * Renders a list of Comment objects as RecyclerView rows. onCreateViewHolder inflates the comment
 * row layout into a CommentHolder. onBindViewHolder takes the item at the given position from the
 * inherited mDataList and fills that row's name, date, content and avatar views.
 */
package com.alnevia.enjoywriting.comment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;

public class CommentAdapter extends BaseRecyclerAdapter<Comment> {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mLayoutInflater;

    public CommentAdapter(Context mContext) {
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the view itself while the
        // parent's layout params still apply.
        View view = mLayoutInflater.inflate(R.layout.comment, viewGroup, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = mDataList.get(position);
        // The cast holds because onCreateViewHolder creates a CommentHolder for every viewType.
        bindItem(comment, (CommentHolder) holder);
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        private View holderView;

        public CommentHolder(View view) {
            super(view);
            holderView = view;
        }

        public View getHolderView() {
            return holderView;
        }
    }

    /**
     * Child views are looked up by id on every bind; the holder keeps only the row's root view.
     */
    private void bindItem(Comment c, CommentHolder holder) {
        View holderView = holder.getHolderView();
        //设置用户名
        TextView nameView = (TextView) holderView.findViewById(R.id.commenter_name);
        nameView.setText(c.getUsername());
        //设置评论时间
        TextView timeView = (TextView) holderView.findViewById(R.id.comment_time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(c.getTime());
        // Calendar.MONTH is zero-based, so one is added: a comment time of 5 March gives "3月5日".
        // The year and time of day are not shown.
        String dateStr = (calendar.get(Calendar.MONTH)+1)+ "月"+ calendar.get(Calendar.DATE)+"日" ;
        timeView.setText(dateStr);
        //设置评论内容
        TextView contentView = (TextView) holderView.findViewById(R.id.comment_content);
        contentView.setText(c.getContent());
        //设置用户头像
        SimpleDraweeView icon = (SimpleDraweeView) holderView.findViewById(R.id.commenter_icon);
        String iconUrl = c.getUsericon();
        // The icon string is parsed as a URI and handed to the drawee view, which loads the image.
        icon.setImageURI(Uri.parse(iconUrl));
    }
}
