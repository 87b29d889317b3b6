/*
 * Binds Notification rows into message cards and handles deleting a single message. Each bound
 * card shows the send time as month, day and HH:mm, the sender nickname and the content, and its
 * delete icon starts a DelMsgTask for that message's mid. The task deletes the message through the
 * data provider and then from the local database. On success it posts a TYPE_REFRESH EventMsg
 * addressed to MessageActivity, which reloads its list from the database.
 */
package com.alnevia.enjoywriting.MyMessage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class MessageAdapter extends BaseRecyclerAdapter<Notification> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MessageAdapter(Context context) {
        mContext = context;
        mLayoutInflater=LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MessageHolder(mLayoutInflater.inflate(R.layout.message_show,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Notification item = mDataList.get(position);
        bindMessageItem(item, (MessageHolder) holder);
    }

    private void bindMessageItem(Notification item, MessageHolder holder) {
        View holderView = holder.getHolderView();

        TextView tv = (TextView) holderView.findViewById(R.id.message_time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getSendTime());
        // Calendar.MONTH is zero-based, hence the +1: a send time of 5 March 14:07 gives "3月5日"
        // here and "14:07" below, shown together as "3月5日 14:07".
        String dateStr=""+(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
        DateFormat formater = new SimpleDateFormat("HH:mm");
        String timeStr = formater.format(item.getSendTime());
        tv.setText(dateStr+" "+timeStr);

        tv = (TextView) holderView.findViewById(R.id.message_sender);
        tv.setText(item.getSenderNickname());
        tv = (TextView) holderView.findViewById(R.id.message_content);
        tv.setText(item.getContent());

        deleteImage=(ImageView)holderView.findViewById(R.id.message_delete);
        // Captured as a final local so each click listener deletes the message of the item it was
        // bound with, even after the holder is reused.
        final long id=item.getMid();
        // Layouts without a delete icon simply get no delete action.
        if(deleteImage!=null) {
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task runs with the progress bar this adapter was given by its screen.
                    new DelMsgTask(mContext,getProgressBar()).execute(id);
                }
            });
        }

    }

    private ImageView deleteImage;

    public class MessageHolder extends RecyclerView.ViewHolder {
        private View holderView;
        public MessageHolder(View view) {
            super(view);
            holderView=view;
        }
        public View getHolderView() {
            return holderView;
        }
    }

    public class DelMsgTask extends BaseProgressAsyncTask<Long, Integer, Integer> {

        public DelMsgTask(Context context,ProgressBar mProgress) {
            super(context,mProgress);
        }

        @Override
        protected Integer doInBackgroundCall(Long... id)
                throws ExecuteException {
            // The server delete runs first; if it throws ExecuteException, the local delete below
            // is skipped and the row stays in the list.
            IDataProvider idp = ProviderFactory.createDataProvider();
            idp.delMessage(id[0]);
            // Removes the local copy whose mid matches; the id is turned into a string because
            // LitePal's condition arguments are strings.
            DataSupport.deleteAll(Notification.class,"mid = ?", ""+id[0]);
            return 0;
        }

        @Override
        protected void successHandle(Integer res) {
            // The list is not edited here; the refresh event makes MessageActivity reload all
            // rows, which no longer include the deleted one.
            EventMsg msg=new EventMsg();
            msg.type=EventMsg.TYPE_REFRESH;
            msg.addReceiverClass(MessageActivity.class);
            EventBus.getDefault().post(msg);
        }

    }

}
