/*
 * Shows one writing review as a web page, with its comments below and toolbar actions to collect,
 * praise, comment and share. actionStart passes the review as a Parcelable extra, and onCreate
 * starts WRDetailTaskProgress, which fetches the current review by id and its first comment page,
 * then loads the URL, sets the toolbar state and fills the comment list. Every toolbar action
 * except share needs a logged-in user; otherwise a toast appears. The praise and collect tasks
 * call the provider, then update the shared wr field and the toolbar. Praise also posts a refresh
 * message to the two list fragments.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.BaseScrollViewListUtil;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.ShareInfo;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.comment.CommentAdapter;
import com.alnevia.enjoywriting.comment.CommentNewActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.BaseWebView;
import com.alnevia.enjoywriting.common.WritingToolbarActivity;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WritingReviewDetailActivity extends WritingToolbarActivity {

    /**
     * Extra key under which actionStart stores the review and onCreate reads it back.
     */
    private static final String PARAM_WR = "PARAM_WR";

    private WritingReview wr;
    private ProgressBar mProgress;
    /**
     * Created with the activity; its paging methods read the wr field, so they work on whatever
     * review the detail task has stored there.
     */
    private WRCardViewUtil cardViewUtil = new WRCardViewUtil();
    private BaseWebView mWebView;
    private LinearLayout webviewContainer;

    public static void actionStart(Context context, WritingReview wr) {
        Intent intent = new Intent(context, WritingReviewDetailActivity.class);
        // The flag lets callers start this screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_WR, wr);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.writing_review_detial;
    }

    @Override
    public void collect(boolean status) {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else
            new WRCollectTask(this, mProgress).execute(status);
    }

    @Override
    public void submitComment() {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else
            CommentNewActivity.actionStartWR(getApplicationContext(), wr);
    }

    @Override
    public void praise(boolean status) {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else
            new WRPraiseTask(this, mProgress).execute(status);
    }

    @Override
    public ShareInfo getShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("习作点评——" + wr.getTitle());
        shareInfo.setUrl(wr.getUrl());
        // The share image is a cached file named by review type, e.g. type 2 gives "<external
        // cache>/appImage/2.png".
        shareInfo.setImagePath(getExternalCacheDir() + "/appImage/" + wr.getType() + ".png");
        shareInfo.setImageType("file");
        return shareInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The review from the intent is only a starting copy; the detail task replaces it with the
        // one fetched by id.
        wr = getIntent().getParcelableExtra(PARAM_WR);
        cardViewUtil.init(this, R.id.swipe_refresh_widget, R.id.comments_view, R.id.scroll_view, new CommentAdapter(this));

        webviewContainer = (LinearLayout) findViewById(R.id.webviewContainer);
        mWebView = (BaseWebView) findViewById(R.id.wrd_webview);
        mProgress = (ProgressBar) findViewById(R.id.wrd_progress);
        mWebView.setProgressView(mProgress);
        new WRDetailTaskProgress(this, mProgress).execute(wr);
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and cleared before destroy() is called on it.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The counts are redrawn from wr on each focus change, e.g. when returning from the
        // comment screen.
        setCommentsNum(wr.getCommentNum());
        setPraiseNum(wr.getPraiseNum());
    }

    /*
    * 获取WR详情任务
    */
    private class WRDetailTaskProgress extends BaseProgressAsyncTask<WritingReview, Integer, List<Comment>> {

        public WRDetailTaskProgress(Context context, ProgressBar progress) {
            super(context, progress);
        }

        @Override
        protected List<Comment> doInBackgroundCall(WritingReview... wrx) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // This replaces the shared wr field on the background thread; successHandle and the
            // other tasks then use the fetched object.
            wr = idp.getWritingReviewById(wrx[0].getWrid());

            // Only the first page is fetched here; cardViewUtil keeps its own page counter at 1,
            // so its first load-more asks for page 2.
            return idp.getWritingReviewCommentList(wr.getWrid(), 1, getSetting().PAGE_SIZE_COMMENT);
        }

        @Override
        protected void successHandle(List<Comment> comments) {
            if (wr != null) {
                String url = wr.getUrl();
                setCollectStatus(wr.getIsCollected());
                setPraiseStatus(wr.getIsPraised());
                setPraiseNum(wr.getPraiseNum());
                mWebView.loadUrl(url);
                // Fills the comment list from the page loaded in the background instead of a
                // separate reload.
                cardViewUtil.UIReloadItem(comments);
            }

        }
    }

    /*
    * 列表刷新任务
    */
    public class WRCardViewUtil extends BaseScrollViewListUtil<Comment> {

        /**
         * Last comment page loaded; reset on reload and raised only after a load-more returns.
         */
        private int pageNum = 1;

        public WRCardViewUtil() {
            super();
        }

        public List getAllDataListUtil() throws ExecuteException {
            pageNum = 1;
            IDataProvider idp = ProviderFactory.createDataProvider();
            return idp.getWritingReviewCommentList(wr.getWrid(), pageNum, getSetting().PAGE_SIZE_COMMENT);
        }

        public List getAddDataListUtil() throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            List<Comment> list = idp.getWritingReviewCommentList(wr.getWrid(), pageNum + 1, getSetting().PAGE_SIZE_COMMENT);
            pageNum += 1;
            return list;
        }


        public List getInitDataListUtil() {
            // Comments have no local copy, so there is no initial data.
            return null;
        }

    }

    /*
    * 赞标注任务
    */
    public class WRPraiseTask extends BaseProgressAsyncTask<Boolean, Integer, Boolean> {
        public WRPraiseTask(Context context, ProgressBar mProgress) {
            super(context, mProgress);
        }

        @Override
        protected Boolean doInBackgroundCall(Boolean... status) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            User user = getLoginUser();
            // True praises and false cancels the praise; the requested state is returned so
            // successHandle can apply it.
            if (status[0])
                idp.praiseWR(wr.getWrid(), user.getUserId());
            else
                idp.praiseCancelWR(wr.getWrid(), user.getUserId());
            return status[0];
        }

        @Override
        protected void successHandle(Boolean res) {
            WritingReviewDetailActivity.this.setPraiseStatus(res);
            wr.setIsPraised(res);
            int pnum = wr.getPraiseNum();
            // The count is adjusted locally instead of being fetched again: 5 praises become 6
            // after praising and 5 again after cancelling.
            pnum += res ? 1 : -1;
            wr.setPraiseNum(pnum);
            setPraiseNum(pnum);

            // Both the lobby and MyWritingFragment are asked to reload so their lists match the
            // new praise state.
            EventMsg msg = new EventMsg();
            msg.type = EventMsg.TYPE_REFRESH;
            msg.addReceiverClass(WritingLobbyFragment.class);
            msg.addReceiverClass(MyWritingFragment.class);
            EventBus.getDefault().post(msg);
        }
    }

    /*
* 收藏任务
*/
    public class WRCollectTask extends BaseProgressAsyncTask<Boolean, Integer, Boolean> {
        public WRCollectTask(Context context, ProgressBar mProgress) {
            super(context, mProgress);
        }

        @Override
        protected Boolean doInBackgroundCall(Boolean... status) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            User user = getLoginUser();
            if (status[0])
                idp.collectWR(wr.getWrid(), user.getUserId());
            else
                idp.collectCancelWR(wr.getWrid(), user.getUserId());
            return status[0];
        }

        @Override
        protected void successHandle(Boolean res) {
            // Collecting only updates the local review and the toolbar; no refresh message is
            // posted.
            wr.setIsCollected(res);
            setCollectStatus(res);
        }
    }
}
