/*
 * Lists class-knowledge cards with refresh and load-more handled by BaseCardViewListFragment, in
 * one of two modes set by preActivity. "MyCollection" lists the logged-in user's collected items
 * from the network. Any other value lists all items and first shows rows cached in the local
 * LitePal table. Each mode keeps its own page counter: a full refresh resets both to 1, and each
 * load more asks for the next page. The fragment also refreshes when it receives an EventMsg of
 * the refresh type addressed to it.
 */
package com.alnevia.enjoywriting.EnjoyClass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.common.BaseCardViewListFragment;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class EnjoyClassFragment extends BaseCardViewListFragment<ClassKnowledge> {

    private int pageNum = 1;
    private int pageNumMyColl = 1;
    private String preActivity;

    /**
     * Must be called before onCreateView, which reads the mode through getInitDataList.
     */
    public void setPreActivity(String preActivity) {
        this.preActivity = preActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        BaseRecyclerAdapter<ClassKnowledge> adapter = new EnjoyClassAdapter(getActivity());
        View view = init(inflater, container, R.layout.class_knowledge_fragment, R.id.swipe_refresh_widget, R.id.enjoy_class_view, adapter);

        // Cached rows only exist in the all-items mode. Collection mode always returns null and so
        // loads from the network.
        List<ClassKnowledge> list = getInitDataList();
        // With no cached rows (null, or an empty table) the first page is loaded from the network.
        if (list == null || list.isEmpty()) {
            onRefresh();
        }

        return view;
    }

    @Override
    public List<ClassKnowledge> getAllDataList() throws ExecuteException {
        IDataProvider idp = ProviderFactory.createDataProvider();
        pageNum = 1;
        pageNumMyColl = 1;
        // Collection mode needs a logged-in user, since its request is keyed by that user's id.
        return "MyCollection".equals(preActivity) ? idp.getUserCollectClassKnowledgeList(getLoginUser().getUserId(), pageNumMyColl, getSetting().PAGE_SIZE_CK) : idp.getClassKnowledgeList(pageNum, getSetting().PAGE_SIZE_CK);
    }

    @Override
    public List<ClassKnowledge> getAddDataList() throws ExecuteException {
        IDataProvider idp = ProviderFactory.createDataProvider();
        List<ClassKnowledge> list;
        if ("MyCollection".equals(preActivity)) {
            list = idp.getUserCollectClassKnowledgeList(getLoginUser().getUserId(), pageNumMyColl + 1, getSetting().PAGE_SIZE_CK);
            // The counter moves only after the request returns, so a failed request asks for the
            // same page again.
            pageNumMyColl++;
        } else {
            list = idp.getClassKnowledgeList(pageNum + 1, getSetting().PAGE_SIZE_CK);
            pageNum++;
        }
        return list;
    }

    @Override
    public List<ClassKnowledge> getInitDataList() {
        return "MyCollection".equals(preActivity) ? null : DataSupport.findAll(ClassKnowledge.class);
    }

    @Subscribe
    public void onEvent(EventMsg event) {
        // isReceiver filters out events addressed to other classes, such as the one posted after a
        // praise change in the detail screen.
        if (event.isReceiver(this)) {
            if (event.type == EventMsg.TYPE_REFRESH) {
                onRefresh();
            }
        }
    }
}
