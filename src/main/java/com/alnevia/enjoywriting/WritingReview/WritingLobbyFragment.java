/*
 * Shows a paged card list of writing reviews: either every review with status DONE or, when
 * preActivity is "MyCollection", the logged-in user's collected reviews. The base class's init
 * wires the swipe-refresh widget and list to a WritingReviewAdapter and calls back into
 * getAllDataList (reload), getAddDataList (load-more) and getInitDataList (local data).
 * setPreActivity must run before onCreateView, since onCreateView already asks getInitDataList
 * which mode is active. The floating button leads to logon or to a new submission, and an EventBus
 * refresh message addressed to this fragment reloads the list.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseCardViewListFragment;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class WritingLobbyFragment extends BaseCardViewListFragment<WritingReview> {

    private FloatingActionButton newBtn;

    /**
     * Last page loaded in the all-reviews mode; reset to 1 on reload and raised by one after each
     * load-more.
     */
    private int pageNum = 1;

    /**
     * Same page counter for the collection mode, kept apart so switching modes does not mix
     * paging.
     */
    private int pageNumMyColl = 1;

    /**
     * Only the exact value "MyCollection" changes behaviour; null or any other value shows the
     * completed reviews.
     */
    private String preActivity;

    public void setPreActivity(String preActivity) {
        this.preActivity = preActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        BaseRecyclerAdapter<WritingReview> adapter = new WritingReviewAdapter(getActivity());

        View view = init(inflater, container, R.layout.writing_lobby_fragment, R.id.swipe_refresh_widget,
                R.id.writing_lobby_view, adapter);

        newBtn = (FloatingActionButton) view.findViewById(R.id.add_btn);
        newBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = getLoginUser();
                // A user who is not logged in is sent to the logon screen with request code 1
                // instead of the submission screen.
                if (user == null) {
                    Intent intent = new Intent(context, LogonActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    SubmitWritingActivity.actionStart(context);
                }
            }
        });
        // A null or empty initial list means nothing local to show, so the first page is fetched
        // right away.
        List<WritingReview> list = getInitDataList();
        if (list == null || list.isEmpty())
            onRefresh();
        return view;
    }

    public List<WritingReview> getAllDataList() throws ExecuteException {
        IDataProvider idp = ProviderFactory.createDataProvider();
        List<WritingReview> list;
        // A reload resets the counter of the active mode to 1 and fetches the first page of
        // PAGE_SIZE_WR items.
        if ("MyCollection".equals(preActivity)) {  //显示当前用户收藏的点评
            pageNumMyColl = 1;
            list = idp.getUserCollectWritingReviewList(getLoginUser().getUserId(), pageNumMyColl, getSetting().PAGE_SIZE_WR);
        } else {
            pageNum = 1;
            list = idp.getWritingReviewList(WritingReview.Status.DONE, pageNum, getSetting().PAGE_SIZE_WR);
        }
        return list;
    }

    public List<WritingReview> getAddDataList() throws ExecuteException {
        IDataProvider idp = ProviderFactory.createDataProvider();
        List<WritingReview> list;
        if ("MyCollection".equals(preActivity)) {
            // After a reload the first load-more asks for page 2. The counter moves only once the
            // page has come, so a failed request is asked again.
            list = idp.getUserCollectWritingReviewList(getLoginUser().getUserId(), pageNumMyColl + 1, getSetting().PAGE_SIZE_WR);
            pageNumMyColl += 1;
        } else {
            list = idp.getWritingReviewList(WritingReview.Status.DONE, pageNum + 1, getSetting().PAGE_SIZE_WR);
            pageNum += 1;
        }
        return list;
    }

    @Override
    public List<WritingReview> getInitDataList() {
        // The collection mode has no local copy, so it returns null and onCreateView fetches from
        // the provider at once; otherwise every WritingReview row stored locally through LitePal
        // is returned.
        if ("MyCollection".equals(preActivity)) return null;
        return DataSupport.findAll(WritingReview.class);
    }

    @Subscribe
    public void onEvent(EventMsg event) {
        // Only messages that name this fragment as a receiver and carry TYPE_REFRESH reload the
        // list; the detail screen's praise task posts one.
        if (event.isReceiver(this)) {
            if (event.type == EventMsg.TYPE_REFRESH) {
                onRefresh();
            }
        }
    }

}
