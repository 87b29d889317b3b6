/*
 * Shows one class-knowledge item with its web page, its comment list and praise, collect, comment
 * and share actions. onCreate reads the item from the intent and sets up the comment list and web
 * view. It then runs CKDetailTask, which fetches the item again by id along with the first comment
 * page. On success, that task pushes the collect and praise state into the toolbar, loads the
 * item's URL and fills the comments. The ck field is shared by every inner class, and each server
 * call takes the item id from it. The praise and collect tasks call the data provider off the main
 * thread, then update ck and the toolbar. A praise change also posts a refresh event to
 * EnjoyClassFragment.
 */
package com.alnevia.enjoywriting.EnjoyClass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.BaseScrollViewListUtil;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.ShareInfo;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.comment.CommentAdapter;
import com.alnevia.enjoywriting.comment.CommentNewActivity;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.BaseWebView;
import com.alnevia.enjoywriting.common.WritingToolbarActivity;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EnjoyClassDetailActivity extends WritingToolbarActivity {

    private CKCardViewUtil cardViewUtil = new CKCardViewUtil();
    private static final String PARAM_CK = "PARAM_CK";
    private BaseWebView mWebView;
    private ProgressBar mProgress;
    private LinearLayout webviewContainer;
    /**
     * ck starts as the parcel from the intent. It is replaced by the server copy in CKDetailTask,
     * and the praise and collect handlers then mutate it.
     */
    private ClassKnowledge ck;

    @Override
    protected int getLayoutRes() {
        return R.layout.class_knowledge_detial;
    }

    @Override
    public void collect(boolean status) {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else {
            new CKCollectTask(this, mProgress).execute(status);
        }
    }

    @Override
    public void submitComment() {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else {
            // Passes the current ck, which after CKDetailTask is the server copy.
            CommentNewActivity.actionStartCK(getApplicationContext(), ck);
        }
    }

    @Override
    public void praise(boolean status) {
        User user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else {
            new CKPraiseTask(this, mProgress).execute(status);
        }
    }

    @Override
    public ShareInfo getShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(ck.getTitle());
        shareInfo.setText(ck.getSummary());
        shareInfo.setUrl(ck.getUrl());
        shareInfo.setImagePath(ck.getCoverUrl());
        // The image is given as a remote URL, the cover URL, rather than as a local file.
        shareInfo.setImageType("url");
        return shareInfo;
    }

    /**
     * Pages the comment list for this item through BaseScrollViewListUtil. pageNum is the last
     * page loaded.
     */
    public class CKCardViewUtil extends BaseScrollViewListUtil<Comment> {
        private int pageNum = 1;

        @Override
        public List getAllDataListUtil() throws ExecuteException {
            // A full refresh restarts at page 1, so the next load more asks for page 2.
            pageNum = 1;
            IDataProvider idp = ProviderFactory.createDataProvider();
            return idp.getClassKnowledgeCommentList(ck.getCkid(), pageNum, getSetting().PAGE_SIZE_COMMENT);
        }

        @Override
        public List getAddDataListUtil() throws ExecuteException {
            // The first "load more" asks for page 2. The page advances only once it has come, so a
            // failed request is asked again.
            IDataProvider idp = ProviderFactory.createDataProvider();
            List list = idp.getClassKnowledgeCommentList(ck.getCkid(), pageNum + 1, getSetting().PAGE_SIZE_COMMENT);
            pageNum ++;
            return list;
        }

        @Override
        public List getInitDataListUtil() {
            // Comments have no local cache. The first page arrives through CKDetailTask.
            return null;
        }
    }

    public class CKPraiseTask extends BaseProgressAsyncTask<Boolean, Integer, Boolean> {

        public CKPraiseTask(Context context, ProgressBar mProgress) {
            super(context, mProgress);
        }

        @Override
        protected Boolean doInBackgroundCall(Boolean... status) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // The login check was done in praise() before execute. Here the user is read again on
            // the background thread.
            User user = getLoginUser();
            if (status[0]) {
                idp.praiseCK(ck.getCkid(), user.getUserId());
            } else {
                idp.praiseCancelCK(ck.getCkid(), user.getUserId());
            }
            return status[0];
        }

        @Override
        protected void successHandle(Boolean res) {
            setPraiseStatus(res);
            ck.setIsPraised(res);
            int pnum = ck.getPraiseNum();
            // The count is adjusted locally rather than fetched again. With 10 praises, praising
            // gives 11 and cancelling gives 9.
            pnum += res ? 1 : -1;
            ck.setPraiseNum(pnum);
            setPraiseNum(pnum);
            EventMsg msg = new EventMsg();
            msg.type = EventMsg.TYPE_REFRESH;
            // The receiver is EnjoyClassFragment, whose onEvent reloads the list so its card shows
            // the new count.
            msg.addReceiverClass(EnjoyClassFragment.class);
            EventBus.getDefault().post(msg);
        }
    }

    public class CKCollectTask extends BaseProgressAsyncTask<Boolean, Integer, Boolean> {

        public CKCollectTask(Context context, ProgressBar mProgress) {
            super(context, mProgress);
        }

        @Override
        protected Boolean doInBackgroundCall(Boolean... status) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            User user = getLoginUser();
            if (status[0]) {
                idp.collectCK(ck.getCkid(), user.getUserId());
            } else {
                idp.collectCancelCK(ck.getCkid(), user.getUserId());
            }
            return status[0];
        }

        @Override
        protected void successHandle(Boolean res) {
            ck.setIsCollected(res);
            setCollectStatus(res);
        }
    }

    public static void actionStart(Context context, ClassKnowledge ck) {
        Intent intent = new Intent(context, EnjoyClassDetailActivity.class);
        // NEW_TASK is added because callers such as the list adapter may pass a Context that is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_CK, ck);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the parcel that actionStart stored under PARAM_CK.
        ck = (ClassKnowledge) getIntent().getParcelableExtra(PARAM_CK);
        cardViewUtil.init(this, R.id.swipe_refresh_widget, R.id.comments_view, R.id.scroll_view, new CommentAdapter(this));
        webviewContainer = (LinearLayout) findViewById(R.id.webviewContainer);
        mWebView = (BaseWebView) findViewById(R.id.ckd_webview);
        mProgress = (ProgressBar) findViewById(R.id.ckd_progress);
        // The web view reports load progress into mProgress. The praise and collect tasks use the
        // same bar.
        mWebView.setProgressView(mProgress);
        // Only the ckid of the passed item is used. The full item is fetched again in the
        // background.
        new CKDetailTask(getApplication()).execute(ck);
    }

    @Override
    public void onDestroy() {
        // The web view is detached from its parent and cleared before destroy(), and
        // super.onDestroy runs last.
        ViewGroup webViewParent = (ViewGroup)mWebView.getParent();
        if (webViewParent != null) {
            webViewParent.removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The counts are pushed again from ck on every focus change, for example on returning from
        // the new-comment screen.
        setCommentsNum(ck.getCommentNum());
        setPraiseNum(ck.getPraiseNum());
    }

    public class CKDetailTask extends BaseAsyncTask<ClassKnowledge, Integer, List<Comment>> {

        public CKDetailTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            //设置正在加载progress bar
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Comment> doInBackgroundCall(ClassKnowledge... params) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // Replaces the shared ck with the fetched copy, so later actions and counts use server
            // state.
            ck = idp.getClassKnowledgeById(params[0].getCkid());
            return idp.getClassKnowledgeCommentList(ck.getCkid(), 1, getSetting().PAGE_SIZE_COMMENT);
        }

        @Override
        protected void successHandle(List<Comment> comments) {
            if (ck != null) {
                setCollectStatus(ck.getIsCollected());
                setPraiseStatus(ck.getIsPraised());
                setPraiseNum(ck.getPraiseNum());
                mWebView.loadUrl(ck.getUrl());
                // Loads page 1 into the list. cardViewUtil's pageNum is still 1, so its first load
                // more asks for page 2.
                cardViewUtil.UIReloadItem(comments);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgress.setProgress(values[0]);
        }
    }
}
