/*
 * Signs a user in either with a typed username and password or through QQ authorization via
 * ShareSDK. The native path trims and checks the fields and then starts LogonTaskProgress; the QQ
 * path authorizes, gets results through the PlatformActionListener callbacks, passes them as
 * Messages to handleMessage, and that starts the same task with the QQ profile. The shared
 * logonType field tells the background task which branch to take, so it is set just before each
 * execute. On success the task stores new notifications locally, records the logged-in user, posts
 * a logon event and finishes with RESULT_OK.
 */
package com.alnevia.enjoywriting.logon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.IUserProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class LogonActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
	
	/**
	 * Codes the ShareSDK callbacks put in Message.what and that handleMessage switches on.
	 */
	private final static int MSG_USERID_FOUND = 1;
	private final static int MSG_LOGIN = 2;
	private final static int MSG_AUTH_CANCEL = 3;
	private final static int MSG_AUTH_ERROR= 4;
	private final static int MSG_AUTH_COMPLETE = 5;

	private Button mBtnLogon;
	private Button mBtnRegister;

	private Button mBtnLogonQQ;
	private EditText mEditUsername;
	private EditText mEditPassword;
	private TextView mTextForgetPwd;
	private TextView mTextDisclaimer;
	private Toolbar mToolbar;
	private ProgressBar mProgress;
	
	/**
	 * Read by doInBackgroundCall as "native" or "qq"; it is written on the UI thread right before
	 * each task starts, so the task sees the value for its own login.
	 */
	private String logonType="native";
	
	private UIHandler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logon);
		
		// 初始化ToolBar
		mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
		mToolbar.setTitle("登录");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		this.setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
        		LogonActivity.this.ewfinish();
            }
        });
        
        // find all the views
        mProgress = (ProgressBar)findViewById(R.id.logon_progress);
        mEditUsername = (EditText)findViewById(R.id.edit_username);
        mEditPassword = (EditText)findViewById(R.id.edit_pwd);
        mBtnLogon = (Button)findViewById(R.id.btn_logon);
        mBtnLogonQQ = (Button)findViewById(R.id.btn_qq);
        mBtnRegister = (Button)findViewById(R.id.btn_register);
        mTextForgetPwd = (TextView)findViewById(R.id.forget_pwd);
        mTextForgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Forget password.", Toast.LENGTH_SHORT).show();
                // TODO: find password
            }
        });
        
        mTextDisclaimer = (TextView)findViewById(R.id.disclaimer);
        mTextDisclaimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	DisclaimerActivity.actionStart(LogonActivity.this);
            }
        });
	}
	
	 /**
     * 启动该Activity
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LogonActivity.class);
        // With FLAG_ACTIVITY_FORWARD_RESULT, the result this screen sets in successHandle goes to
        // whoever started the calling activity for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    public void logonBtnClick(View v) {
    	// Both fields are trimmed. A blank username is reported first, and the password is checked
    	// only when a username is present. Only when both are non-empty is logonType reset to
    	// "native" and the task started with (username, pwd).
    	String username = mEditUsername.getText().toString();
    	String pwd = mEditPassword.getText().toString();
    	if (username != null)
    		username = username.trim();
    	if (pwd != null) 
    		pwd = pwd.trim();
    	
    	if (username == null || "".equals(username)) {
    		AlertUtil.showWarn(this, getResources().getString(R.string.no_username));
    	} else if (pwd == null || "".equals(pwd)) {
    		AlertUtil.showWarn(this, getResources().getString(R.string.no_pwd));
    	} else {
    		logonType = "native";
    		new LogonTaskProgress(this, mProgress).execute(username, pwd);
    	}
    }
    
    public void qqLogonBtnClick(View v) {
    	ShareSDK.initSDK(this);
    	Platform qq = ShareSDK.getPlatform(QQ.NAME);
    	// This activity receives the authorization outcome through onComplete, onError or
    	// onCancel.
    	qq.setPlatformActionListener(this);
    	qq.authorize();
    	qq.removeAccount(true);
    }
    
    public void registerBtnClick(View v) {
    	Intent it = new Intent(this, RegisterActivity.class);
        // The register screen takes over this activity's result target, and this activity then
        // finishes, so a registration result reaches the original caller.
        it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(it);
        finish();
    }
    
    /**
     *  登录任务
     *
     */
    public class LogonTaskProgress extends BaseProgressAsyncTask<String, Integer, User> {

    	public LogonTaskProgress(Context context, ProgressBar progress) {
    		super(context, progress);
    	}
    	
		@Override
		protected User doInBackgroundCall(String... logonInfo)
				throws ExecuteException {
			// 调用登录后台接口
			IUserProvider iup = ProviderFactory.createUserProvider();
			User user = null;
			// Both branches log on with arguments 0 and 1 and store that password on the returned
			// user; the QQ branch also expects nickname, icon and gender at indexes 2 to 4.
			if (logonType.equals("native"))
			{
				user = iup.logon(logonInfo[0], logonInfo[1]);
				user.setPassword(logonInfo[1]);
			} else if (logonType.equals("qq"))
			{
				String name = logonInfo[0];
				String pwd = logonInfo[1];
				String nickname=logonInfo[2];
				String icon=logonInfo[3];
				// Gender "m" maps to 1, "f" to 0, and any other string to -1.
				int sex = logonInfo[4].equals("m") ? 1 : (
						  logonInfo[4].equals("f") ? 0 : -1);
				
				Log.d("qq logon",
						"---" + name +
						"---" + nickname +
						"---" + icon + 
						"---" + sex  +
						"---");
				try {
					user = iup.logon(logonInfo[0], logonInfo[1]);
					user.setPassword(logonInfo[1]);
				} catch (ExecuteException e) {
					Log.d("qq logon", "errCode:" + e.hashCode() + "  " + e.getMessage());
					// A failure whose message contains "Unauthorized" is treated as a QQ account
					// not yet in the database, and a new user is registered from the QQ profile.
					// Any other ExecuteException is rethrown to the base task.
					if (e.getMessage() != null && e.getMessage().contains("Unauthorized"))
					{
						Log.i("qq logon", 
								"Not found this qq account " + nickname + 
								" in DB. Register a new one.");
						user = new User();
						user.setName(name);
						user.setPassword(pwd);
						user.setNickname(nickname);
						user.setIconUrl(icon);
						user.setSex(sex);
						user = iup.register(user);
						
					} else {
						throw e;
					}
				}
				
			}
			// 保存系统消息
			IDataProvider idp = ProviderFactory.createDataProvider();
			// Each fetched notification is saved locally only if no stored row has the same mid,
			// so logging in again does not duplicate messages.
			List<Notification> list = idp.getMessagesByReciever(user.getUserId(), true);
			for (Notification m : list)
			{
				List<Notification> ms = 
					DataSupport.where("mid = ?", m.getMid()+"").find(Notification.class);
				if (ms == null || ms.size() == 0)
					m.save();
			}
			
			setLoginUser(user);
			return user;
		}

		@Override
		protected void successHandle(User user) {
			// 登录成功，发送登录事件
			EventMsg msg = new EventMsg();
			msg.type = EventMsg.TYPE_LOGON;
			msg.setBoardcast();
			EventBus.getDefault().post(msg);
			
			Intent it = new Intent();
			LogonActivity.this.setResult(RESULT_OK, it);
			
			ewfinish();
		}
		
    }

	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback wraps its data in a Message: arg2 holds the action, and obj holds the
		// platform, or the throwable for onError. UIHandler then passes it to this activity's
		// handleMessage.
		Message msg = new Message();
		msg.what = MSG_AUTH_CANCEL;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = MSG_AUTH_ERROR;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			// After authorization, the QQ user id, nickname, icon and gender are read from the
			// platform's stored data. The QQ id becomes the account name and the QQ_SSO_PWD
			// setting becomes the password. They are passed in the index order doInBackgroundCall
			// reads.
			Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
			platform.getDb().getToken();
			String userId = platform.getDb().getUserId();
			String nickname = platform.getDb().get("nickname");
			String icon = platform.getDb().getUserIcon();
			String sex = platform.getDb().getUserGender();
			
			// 登录
			logonType = "qq";
			
			new LogonTaskProgress(this, mProgress).execute(
					userId, 
					getSetting().QQ_SSO_PWD,
					nickname,
					icon,
					sex);
		}break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			AlertUtil.showError(this, "登录失败！");
		}break;
		case MSG_AUTH_COMPLETE: {
			// 授权完成
			AlertUtil.showError(this, "登录完成！");
		}break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK that qqLogonBtnClick started with initSDK; this runs after
		// super.onDestroy().
		ShareSDK.stopSDK(this);
	}
}
