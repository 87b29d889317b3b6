/*
 * Shows the stored notifications as a swipe-to-refresh card list, newest first, read from the
 * local LitePal database rather than from the network. onCreate puts a MessageAdapter, given this
 * screen's progress bar, into the list, sets up the toolbar, registers with EventBus and starts a
 * first refresh. A refresh event addressed to this screen, such as the one the adapter's delete
 * task posts, reloads the list.
 */
package com.alnevia.enjoywriting.MyMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.common.BaseCardViewListActivity;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class MessageActivity extends BaseCardViewListActivity<Notification> {

    private Toolbar mToolbar;
    private ProgressBar progressbar;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        progressbar=(ProgressBar)findViewById(R.id.progressbar);
        // The adapter gets the progress bar so its per-item delete task shows progress on this
        // screen.
        MessageAdapter messageAdapter=new MessageAdapter(this);
        messageAdapter.setProgressBar(progressbar);
        initRecyclerView(R.id.swipe_refresh_widget,R.id.message_view,messageAdapter);
        mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("我的消息");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ewfinish();
            }
        });
        // Registered here and unregistered in onDestroy, so events reach this instance only while
        // it exists.
        EventBus.getDefault().register(this);
        cardViewUtil.onRefresh();
    }

    private int pageNum = 1;

    @Override
    public List<Notification> getAllDataList() throws ExecuteException {
        pageNum = 1;
        // A full reload reads every Notification row sorted by sendTime descending, so the newest
        // message comes first.
        return DataSupport.order("sendTime desc").find(Notification.class);
    }

    @Override
    public List<Notification> getAddDataList() throws ExecuteException {
        pageNum++;
        return null;
    }

    @Override
    public List<Notification> getInitDataList() {
        return null;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(EventMsg event) {
        // Events carry their intended receivers; events not meant for this screen are ignored, so
        // refreshes aimed at other screens do not reload this list.
        if(!event.isReceiver(this)){
            return;
        }
        if(event.type==EventMsg.TYPE_REFRESH){
            cardViewUtil.onRefresh();
        }
    }

}
