/*
 * Lets the logged-in user write a comment on either a ClassKnowledge or a WritingReview and submit
 * it. A caller picks the target with actionStartCK or actionStartWR, which put a "CK" or "WR" type
 * tag and the parcelled object into the intent; onCreate reads them back into paramType and ck or
 * wr. The toolbar submit item starts CommTask with the target's id. The task posts the edited text
 * through the data provider on a background thread and, on success, opens the detail screen of the
 * same target. paramType steers every branch, so it must be one of the two tags.
 */
package com.alnevia.enjoywriting.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.EnjoyClass.EnjoyClassDetailActivity;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.WritingReview.WritingReviewDetailActivity;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

public class CommentNewActivity extends BaseActivity {

    /**
     * Either "CK" or "WR"; it is read in onCreate and used by the submit handler and by CommTask.
     * Only the one of ck and wr that matches this tag is set.
     */
    private String paramType;
    private ClassKnowledge ck;
    private WritingReview wr;
    private ProgressBar mProgress;
    private EditText editText;
    private User user;

    public static void actionStartCK(Context context, ClassKnowledge ck) {
        Intent intent = new Intent(context, CommentNewActivity.class);
        // Sets the activity as the root of an application task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_TYPE", "CK");//传递识别码
        //使用Parcelable传递数据
        Bundle bundle= new Bundle();
        bundle.putParcelable("PARAM_CK", ck);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void actionStartWR(Context context, WritingReview wr) {
        Intent intent = new Intent(context, CommentNewActivity.class);
        // Sets the activity as the root of an application task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_TYPE", "WR");//传递识别码
        //使用Parcelable传递数据
        Bundle bundle= new Bundle();
        bundle.putParcelable("PARAM_WR", wr);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comment_new);

        //获取传入的参数
        Intent intent = this.getIntent();
        paramType = intent.getStringExtra("PARAM_TYPE");
        // If the PARAM_TYPE extra is missing, paramType is null and this call throws, so the
        // activity must be started through the two static helpers.
        if (paramType.equals("CK")) {
            ck = intent.getParcelableExtra("PARAM_CK");
        } else if (paramType.equals("WR")) {
            wr = intent.getParcelableExtra("PARAM_WR");
        }
        initToolbar();

        mProgress = (ProgressBar)this.findViewById(R.id.comm_progress);
        editText =(EditText) this.findViewById(R.id.new_comment_edit);
        //获取登陆用户
        AppContext appContext = (AppContext)this.getApplication();
        // CommTask reads this user's id when posting, so it must not be null when a non-empty
        // comment is submitted.
        user = appContext.getLoginUser();
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.sub_toolbar);
        toolbar.setTitle("添加评论");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        // Clicks on items of the menu inflated in onCreateOptionsMenu go to onMenuItemClick.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ewfinish only calls finish, so the back icon closes this screen.
                ewfinish();
            }
        });
    }

    protected Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for every item, unknown ids included, so every click counts as handled.
            switch (menuItem.getItemId()) {
                case R.id.toolbar_submit:
                    if (paramType.equals("CK")) {//CK 表示评论ClassKnowledge;
                        //WR 表示评论WritingReview;
                        new CommTask(CommentNewActivity.this, mProgress)
                                .execute(ck.getCkid());
                    } else if (paramType.equals("WR")) {
                        // Each click builds a new task, because an AsyncTask instance can run only
                        // once.
                        new CommTask(CommentNewActivity.this, mProgress)
                                .execute(wr.getWrid());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Takes the target id as its Long input. The String result is always empty and is not used. It
     * overrides onPreExecute without calling super, but shows the same progress bar itself.
     */
    private class CommTask extends BaseProgressAsyncTask<Long, Integer, String> {
        /**
         * Read on the UI thread in onPreExecute so that the background step never touches the
         * EditText.
         */
        private String content;

        public CommTask(Context context, ProgressBar progressbar) {
            super(context, progressbar);
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
            content = editText.getText().toString();
        }

        @Override
        protected String doInBackgroundCall(Long... id) throws ExecuteException {
            //如果评论不为空
            if (content != null && !"".equals(content)) {
                // An empty comment skips the provider call but still returns "" with no error, so
                // successHandle still opens the detail screen.
                IDataProvider idp = ProviderFactory.createDataProvider();
                if (paramType.equals("CK")) {
                    // If the provider throws ExecuteException, BaseAsyncTask catches it and shows
                    // an error; successHandle is not called.
                    idp.commentAddToCK(id[0], user.getUserId(), content);
                } else {
                    idp.commentAddToWR(id[0], user.getUserId(), content);
                }
            }
            return "";
        }

        @Override
        protected void successHandle(String str) {
            // Runs on the UI thread after BaseProgressAsyncTask.onPostExecute has hidden the
            // progress bar. This activity is not finished here; the detail screen starts on top of
            // it.
            if (paramType.equals("CK")) {
                EnjoyClassDetailActivity.actionStart(mContext, ck);
            } else if (paramType.equals("WR")) {
                WritingReviewDetailActivity.actionStart(mContext, wr);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }
}
