/*
 * Base for detail screens whose toolbar has collect, comment, praise and share actions. onCreate
 * sets the subclass's layout, then the toolbar. onCreateOptionsMenu inflates menu_sub and links
 * each item's action provider back to this activity; the set* methods update those providers'
 * icons and counts once they exist. share builds a one-key share dialog from the subclass's
 * ShareInfo. The ShareSDK callbacks wrap each outcome in a Message posted through UIHandler to
 * handleMessage, which shows the result and, for two named platforms, runs ShareTask to change the
 * user's points.
 */
package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.ShareInfo;
import com.alnevia.enjoywriting.common.ToolbarAction.CollectActionProvider;
import com.alnevia.enjoywriting.common.ToolbarAction.CommentActionProvider;
import com.alnevia.enjoywriting.common.ToolbarAction.PraiseActionProvider;
import com.alnevia.enjoywriting.common.ToolbarAction.ShareActionProvider;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public abstract class WritingToolbarActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Used as the what field of every callback message; handleMessage switches on arg1 only.
     */
    private static final int MSG_ACTION_CCALLBACK = 2;
    /**
     * The four providers are null until onCreateOptionsMenu runs, so each setter checks for null
     * first.
     */
    private CollectActionProvider collectActionProvider;
    private CommentActionProvider commentActionProvider;
    private PraiseActionProvider praiseActionProvider;
    private ShareActionProvider shareActionProvider;

    /**
     * Actions that subclasses implement; each action provider gets this activity through
     * setBaseToolbarActivity.
     */
    public abstract void collect(boolean toCollect);

    abstract public void praise(boolean toPraise);

    public abstract void submitComment();

    public abstract ShareInfo getShareInfo();

    /**
     * 一键分享：分享代码实现
     */
    public void share() {
        // getShareInfo must return a non-null object whose image type is non-null, because equals
        // is called on it below.
        ShareInfo shareInfo = getShareInfo();

        // Initialises the share SDK before the dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareInfo.getTitle());
        // text是分享文本
        oks.setText(shareInfo.getText());
        //分享网络图片
        if (shareInfo.getImageType().equals("url")) {
            // Only the exact value "url" selects a network image; any other value is treated as a
            // local file path.
            oks.setImageUrl(shareInfo.getImagePath());
        } else {//分享本地图片
            oks.setImagePath(shareInfo.getImagePath());
        }
        // 分享链接
        oks.setUrl(shareInfo.getUrl());
        // site是分享此内容的网站名称
        oks.setSite(this.getString(R.string.app_name));

        //回调函数，自定义分享界面后不需要设置回调函数了
        oks.setCallback(this);

        // 启动分享GUI
        oks.show(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutRes must come before initToolbar, because the toolbar is looked up by id in
        // that layout.
        this.setContentView(getLayoutRes());
        //装载Toolbar和MenuItems
        initToolbar();
    }

    protected abstract int getLayoutRes();

    protected void setCollectStatus(boolean isCollected) {
        // If called before the menu exists, the setter returns without storing anything, so that
        // early status is lost.
        if (collectActionProvider == null)
            return;
        collectActionProvider.setIconStatus(isCollected);
    }

    protected void setCommentsNum(int commentsNum) {
        if (commentActionProvider == null)
            return;
        commentActionProvider.setCommentNum(commentsNum);
    }

    protected void setPraiseStatus(boolean isPraised) {
        if (praiseActionProvider == null)
            return;
        praiseActionProvider.setIconStatus(isPraised);
    }

    protected void setPraiseNum(int praiseNum) {
        if (praiseActionProvider == null)
            return;
        praiseActionProvider.setPraisedNum(praiseNum);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_sub, menu);

        //Collection
        MenuItem menuItem = menu.findItem(R.id.toolbar_collect);
        // The casts need menu_sub to attach these provider classes; otherwise a ClassCastException
        // is thrown here.
        collectActionProvider = (CollectActionProvider) MenuItemCompat.getActionProvider(menuItem);
        // Gives each provider a reference back to this activity.
        collectActionProvider.setBaseToolbarActivity(WritingToolbarActivity.this);
        //Comment
        menuItem = menu.findItem(R.id.toolbar_comm);
        commentActionProvider = (CommentActionProvider) MenuItemCompat.getActionProvider(menuItem);
        commentActionProvider.setBaseToolbarActivity(WritingToolbarActivity.this);
        //Praise
        menuItem = menu.findItem(R.id.toolbar_praise);
        praiseActionProvider = (PraiseActionProvider) MenuItemCompat.getActionProvider(menuItem);
        praiseActionProvider.setBaseToolbarActivity(WritingToolbarActivity.this);
        //Share
        menuItem = menu.findItem(R.id.toolbar_share);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        shareActionProvider.setBaseToolbarActivity(WritingToolbarActivity.this);
        return true;
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.sub_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        // The listener returns true without doing anything, so item clicks are consumed here.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ewfinish();
            }
        });
    }

    protected Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return true;
        }
    };

    /**
     * Background task that passes the login user, 3L and a message to modifyUserPoint. Its result
     * is always 0 and is not used; an ExecuteException shows an error through BaseAsyncTask.
     */
    public class ShareTask extends BaseAsyncTask<Integer, Integer, Integer> {

        public ShareTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackgroundCall(Integer... paramProcess) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // getLoginUser reads the user from AppContext on the background thread.
            idp.modifyUserPoint(getLoginUser(), 3L, "分享文章加3分!");

            return 0;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {//成功
                // Only the success message carries a Platform in obj; the error message carries
                // the Throwable, so this cast is done only in this case.
                Platform platform = (Platform)msg.obj;
                Log.d("ShareSDK", "platform name:"+platform.getName());

                //微信朋友圈分享或者SinaWeibo分享：则积分+3
                if (platform.getName().equals("WechatMoments")
                        || platform.getName().equals("SinaWeibo")) {
                    // Only those two platform names start the points task; any other platform only
                    // gets the success alert.
                    new ShareTask(WritingToolbarActivity.this)
                            .execute(0);
                }

                //弹出消息框
                AlertUtil.showSuccess(WritingToolbarActivity.this, "分享成功!");
            } break;
            case 2: {//失败
                AlertUtil.showError(WritingToolbarActivity.this, "分享失败！");
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // The callbacks only pack the outcome into a Message and hand it to UIHandler with this
        // activity as callback; alerts and the task are started from handleMessage.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // arg1 3 matches no case in handleMessage, so a cancelled share shows no alert.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The trace is printed before posting, and msg.obj holds the Throwable rather than the
        // Platform.
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }
}
