/*
 * Adapts writing reviews to RecyclerView rows and picks a layout by review status. getItemViewType
 * returns the status, onCreateViewHolder inflates the full layout for DONE and the pending layout
 * otherwise, and bindWritingItem fills the fields each layout uses. Tapping a DONE row opens the
 * detail screen. A delete icon, where the layout has one, asks for confirmation and then runs
 * DelTask, which deletes the submission in the background and posts a refresh message to
 * MyWritingFragment.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class WritingReviewAdapter extends BaseRecyclerAdapter<WritingReview> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Overwritten on every bind, so it only holds the icon of the last bound row; each listener
     * captures its own item id instead.
     */
    private ImageView deleteImage;

    public WritingReviewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The status is used directly as the view type, so any status other than DONE gets the
        // pending layout.
        if (viewType == WritingReview.Status.DONE)
            return new WritingReviewHolder(mLayoutInflater.inflate(R.layout.writing_review, viewGroup, false));
        else
            return new WritingReviewHolder(mLayoutInflater.inflate(R.layout.writing_review_pending, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WritingReview item = mDataList.get(position);
        bindWritingItem(item, (WritingReviewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getStatus();
    }

    private void bindWritingItem(WritingReview item, WritingReviewHolder holder) {
        View holderView = holder.getHolderView();
        TextView tv;
        ImageView iv;
        //Set Date
        tv = (TextView) holderView.findViewById(R.id.writing_review_date);
        Calendar calendar = Calendar.getInstance();
        // A null review date leaves the calendar at the current time, so today's date is shown.
        if (item.getReviewDate() != null) {
            calendar.setTime(item.getReviewDate());
        }
        // Calendar.MONTH counts from zero, hence the +1: a date in March (MONTH 2) on the 5th
        // shows "3月5日".
        String dateStr = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        tv.setText(dateStr);

        //set Title
        tv = (TextView) holderView.findViewById(R.id.writing_review_title);
        tv.setText(item.getTitle());

        //set writing level(等级)
        tv = (TextView) holderView.findViewById(R.id.writing_review_grade);
        // The shown grade text is looked up in WritingReview's grade mapping by the item's grade.
        tv.setText(WritingReview.getGradeMapping().get(item.getGrade()));
        deleteImage = (ImageView) holderView.findViewById(R.id.icon_delete);
        final long id = item.getWrid();
        // Only layouts that contain icon_delete get the withdraw action; the final id makes the
        // listener delete the item it was bound to, even after the view is recycled.
        if (deleteImage != null) {
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtil.showConfirm(mContext, "作文还未点评，请耐心等待！\n是否删除该次投稿？", "继续等待", "确认删除", null, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The confirm button closes the dialog first, then deletes in the
                            // background with the adapter's progress bar.
                            sDialog.dismiss();
                            new DelTask(mContext, getProgressBar()).execute(id);
                        }
                    });
                }
            });
        }


        // Author, reviewer and praise count are set only for DONE items, matching the layout
        // chosen in onCreateViewHolder.
        if (item.getStatus() == WritingReview.Status.DONE) {
            //set writing author
            tv = (TextView) holderView.findViewById(R.id.writing_review_author);
            tv.setText(item.getAuthorName());

            //set reviewer
            tv = (TextView) holderView.findViewById(R.id.writing_review_teacher);
            tv.setText(item.getReviewerName());

            tv = (TextView) holderView.findViewById(R.id.cwriting_review_like_num);
            // Appending "" turns the number into text; TextView.setText(int) would treat it as a
            // string resource id.
            tv.setText(item.getPraiseNum() + "");
        }

        iv = (ImageView) holderView.findViewById(R.id.writing_review_icon);
        // The type mapping holds pairs whose second element is the icon resource shown for the
        // review type.
        iv.setImageResource(WritingReview.getTypeMapping().get(item.getType()).second);
    }

    public class WritingReviewHolder extends RecyclerView.ViewHolder {
        private View holderView;

        public WritingReviewHolder(View view) {
            super(view);
            holderView = view;
            view.findViewById(R.id.writing_review_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are reused; NO_POSITION,
                    // which occurs while the list is changing, is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    WritingReview wr = mDataList.get(position);
                    // Pending items have no detail screen, so tapping them does nothing.
                    if (wr.getStatus() == WritingReview.Status.DONE)
                        WritingReviewDetailActivity.actionStart(mContext, wr);
                }
            });
        }

        public View getHolderView() {
            return holderView;
        }
    }

    /*
     * 撤稿任务
     */
    public class DelTask extends BaseProgressAsyncTask<Long, Integer, Integer> {
        public DelTask(Context context, ProgressBar mProgress) {
            super(context, mProgress);
        }

        @Override
        protected Integer doInBackgroundCall(Long... id) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            idp.deleteComposition(id[0]);
            return 0;
        }

        @Override
        protected void successHandle(Integer res) {
            // After a successful delete, MyWritingFragment is told through EventBus to reload its
            // list.
            EventMsg msg = new EventMsg();
            msg.type = EventMsg.TYPE_REFRESH;
            msg.addReceiverClass(MyWritingFragment.class);
            EventBus.getDefault().post(msg);
        }
    }
}
