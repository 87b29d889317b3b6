/*
 * Collects a new account's user name, nickname, password, email and gender and registers it.
 * Gender goes into regUser as soon as a radio button changes. regOKBtnClick validates the text
 * fields and fills in the rest of regUser. It then starts regTaskProgress, which registers the
 * user in the background. On success the task stores the returned user as the login user, posts a
 * logon event on EventBus and finishes with RESULT_OK.
 */
package com.alnevia.enjoywriting.logon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IUserProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity {
	private Toolbar mToolbar;
	private ProgressBar mProgress;
	private EditText mEditUsername;
	private EditText mEditNickname;
	private EditText mEditPassword;
	private EditText mEditPassword2;
	private EditText mEditMail;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioUnknown, mRadioMale, mRadioFemale;
	private CheckBox mCheckProtocal;
	
	/**
	 * One User object is reused across every submit attempt. The radio listener sets its sex, and
	 * regOKBtnClick overwrites the other fields each time.
	 */
	private User regUser = new User();
	
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		// NEW_TASK lets the screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		
		mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("注册新用户");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ewfinish();
			}
		});
        mProgress = (ProgressBar) findViewById(R.id.reg_progress);
		
        mEditUsername = (EditText)findViewById(R.id.edit_username);
        mEditNickname = (EditText)findViewById(R.id.edit_nickname);
        mEditPassword = (EditText)findViewById(R.id.edit_pwd);
        mEditPassword2 = (EditText)findViewById(R.id.edit_pwd2);
        mRadioGroup = (RadioGroup)findViewById(R.id.gender_radiogroup);
        mRadioUnknown = (RadioButton)findViewById(R.id.gender_radio_unknown);
        mRadioMale = (RadioButton)findViewById(R.id.gender_radio_male);
        mRadioFemale = (RadioButton)findViewById(R.id.gender_radio_female);
        mCheckProtocal = (CheckBox)findViewById(R.id.check_protocal);
        mEditMail = (EditText)findViewById(R.id.edit_email);
        
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Unknown maps to -1 and male to 1. Any other checked id, including female, maps
				// to 0. If no button is ever changed, sex keeps whatever value User starts with.
				if(checkedId == R.id.gender_radio_unknown)
					regUser.setSex(-1);
				else if(checkedId == R.id.gender_radio_male)
					regUser.setSex(1);
				else
					regUser.setSex(0);
			}
		});
	}
	
	public void regOKBtnClick(View v){
		final String username = mEditUsername.getText().toString();
		final String nickname = mEditNickname.getText().toString();
		final String password = mEditPassword.getText().toString();
		final String password2 = mEditPassword2.getText().toString();
		final String email = mEditMail.getText().toString();
		
		// Checks run in order: agreement, user name, email, then password match. The first failure
		// shows a warning and stops.
		if(!mCheckProtocal.isChecked()){
			AlertUtil.showWarn(this, "请先同意轻松作文使用协议！");
			return;
		}
		// "bob_1-x" passes, because letters, digits, underscore and hyphen are allowed. An empty
		// name fails because the pattern needs at least one character.
		if(!username.matches("[\\w-]+")){
			AlertUtil.showWarn(this, "用户名只能由英文字母和数字以及下划线组成！");
			return;
		}
		// Email is optional. A non-empty value must pass the same pattern used in
		// PersonInfoActivity, or registration stops; an emptied field sends none.
		regUser.setEmail(null);
		if(email != null && !"".equals(email)){
			if(email.matches("^\\w+([\\.-]\\w+)*@\\w+([\\.-]\\w+)*(\\.\\w{2,3})+$")){
				regUser.setEmail(email);
			}
			else {
				AlertUtil.showWarn(this, "请输入正确的邮箱地址！");
				return;
			}
		}
		// Only equality is checked, so two empty passwords pass. The nickname is not checked at
		// all.
		if(!password.equals(password2)){
			AlertUtil.showWarn(this, "两次输入的密码不一致！");
			return;
		}
		
		regUser.setName(username);
		regUser.setNickname(nickname);
		regUser.setPassword(password);
		// The same regUser instance is handed to the task, so it arrives as regUser[0].
		new regTaskProgress(this, mProgress).execute(regUser);
	}
	
	public class regTaskProgress extends BaseProgressAsyncTask<User, Integer, User> {
		public regTaskProgress(Context context, ProgressBar progress) {
			super(context, progress);
		}

		@Override
		protected User doInBackgroundCall(User... regUser) throws ExecuteException {
			IUserProvider iup = ProviderFactory.createUserProvider();
			return iup.register(regUser[0]);
		}
		
		@Override
		protected void successHandle(final User user){   
			// The returned user, not the submitted form object, becomes the login user.
			RegisterActivity.this.setLoginUser(user);
			EventMsg msg = new EventMsg();
			msg.type = EventMsg.TYPE_LOGON;
			// The event is marked for broadcast before being posted, so subscribers learn that a
			// logon occurred.
			msg.setBoardcast();
			EventBus.getDefault().post(msg);
			Intent intent = new Intent();
			// RESULT_OK with an empty intent tells the calling activity that registration
			// succeeded.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
