/*
 * Shows the logged-in user's profile and lets them edit the nickname, email, gender, password and
 * icon. Values come from getLoginUser() when the screen is created. The nickname, email and gender
 * dialogs only change the local copies nicknameStr, mailStr and genderInt. btnOK sends those three
 * together through UpdateTaskProgress, which replaces the login user, broadcasts the change and
 * closes the screen. A password change runs at once in its own PwdTaskProgress. The icon is chosen
 * through an image selector and then a crop screen, and the result is only displayed.
 */
package com.alnevia.enjoywriting.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.photo.cutview.CutViewActivity;
import com.alnevia.enjoywriting.provider.IUserProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PersonInfoActivity extends BaseActivity {
	private Toolbar mToolbar;
	private Button btnOK;
	private ProgressBar mProgress;
	private LinearLayout nicknameContainer;
	private LinearLayout iconContainer;
	private LinearLayout mailContainer;
	private LinearLayout genderContainer;
	private TextView idText;
	private TextView nickNameText;
	private TextView genderText;
	private TextView mailText;
	private TextView pwdModifyText;
	private Button btnPwd;
	private String nicknameStr;
	private String mailStr;
	private SimpleDraweeView userIcon;
	
	/**
	 * Gender code shared by the label, the dialog and the "sex" field: -1 means none, 0 female, 1
	 * male; 0 and 1 also index genders.
	 */
	private int genderInt = -1;
	/**
	 * Array order must match the codes, so index 0 is female and index 1 is male.
	 */
	private static final String[] genders = new String[] {"女", "男"};
	/**
	 * One instance serves the list taps and both buttons, and only the positive button acts on the
	 * choice.
	 */
	private GenderDialogBtnOnClick genderDialogBtnOnClick = new GenderDialogBtnOnClick();
	
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		// The started activity takes over the caller's result target instead of returning a result
		// to the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_info);
		
		mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("个人信息");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ewfinish();
			}
		});
        
        mProgress = (ProgressBar) findViewById(R.id.info_progress);
        btnOK = (Button)findViewById(R.id.btnOK);
        nicknameContainer = (LinearLayout)findViewById(R.id.nicknameContainer);
        iconContainer = (LinearLayout)findViewById(R.id.iconContainer);
        mailContainer = (LinearLayout)findViewById(R.id.mailContainer);
        genderContainer = (LinearLayout)findViewById(R.id.genderContainer);
        
        userIcon = (SimpleDraweeView)findViewById(R.id.userIcon);
		// A null or empty URL leaves the view's default image in place.
		String iconUrl = this.getLoginUser().getIconUrl();
		if(iconUrl != null && !"".equals(iconUrl))
			userIcon.setImageURI(Uri.parse(iconUrl));
		iconContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				Intent intent = new Intent(PersonInfoActivity.this, MultiImageSelectorActivity.class);
                // whether show camera
                intent.putExtra("show_camera", true);
                // max select image amount
                intent.putExtra("max_select_count", 1);
                // select mode
                intent.putExtra("select_count_mode", 0);
                // Request code 501 is handled in onActivityResult, which chains the chosen file to
                // the crop screen under 502.
                startActivityForResult(intent, 501);
			}
		});
        
        idText = (TextView)findViewById(R.id.userid);
        idText.setText(this.getLoginUser().getName());
        nickNameText = (TextView)findViewById(R.id.nickName);
        // The local copies start from the login user, so a field that is not edited is resent
        // unchanged when btnOK is pressed.
        nicknameStr = this.getLoginUser().getNickname();
        nickNameText.setText(this.getLoginUser().getNickname());
        genderText = (TextView)findViewById(R.id.gender);
        genderInt = this.getLoginUser().getSex();
        // Any code other than 0 or 1, for example -1, is shown as 保密.
        genderText.setText(genderInt == 0?"女":(genderInt == 1?"男":"保密"));
        mailText = (TextView)findViewById(R.id.mailText);
        mailStr = this.getLoginUser().getEmail();
        mailText.setText(mailStr);
        pwdModifyText = (TextView)findViewById(R.id.pwdModifyText);
        
        nicknameContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				LayoutInflater factory = LayoutInflater.from(PersonInfoActivity.this);
				final View textEntryView = factory.inflate(R.layout.dialog_input, null);
				final EditText editInput = (EditText)textEntryView.findViewById(R.id.editInput);
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setIcon(R.drawable.comment); 
				builder.setTitle("修改昵称"); 
				builder.setView(textEntryView); 
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// No validation is done here, so an empty nickname is accepted and later
						// sent as "".
						String text = editInput.getText().toString();
						nickNameText.setText(text);
						nicknameStr = text;
					} 
				}); 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { 
					} 
				}); 
				builder.show();
			}
		});
        
        mailContainer.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View view) {
				LayoutInflater factory = LayoutInflater.from(PersonInfoActivity.this);
				final View textEntryView = factory.inflate(R.layout.dialog_input, null);
				final EditText editInput = (EditText)textEntryView.findViewById(R.id.editInput);
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setIcon(R.drawable.comment); 
				builder.setTitle("修改邮箱"); 
				builder.setView(textEntryView); 
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String email = editInput.getText().toString();
						if(email == null || "".equals(email) || email.matches("^\\w+([\\.-]\\w+)*@\\w+([\\.-]\\w+)*(\\.\\w{2,3})+$")){
							mailText.setText(email);
							mailStr = email;
						}
						else
							AlertUtil.showWarn(PersonInfoActivity.this, "请输入正确的邮箱地址！");
					} 
				}); 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { 
					} 
				}); 
				builder.show(); 	
			} 
	    });
        
        genderContainer.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View view) { 
				final AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this); 
				builder.setTitle("选择性别"); 
				builder.setIcon(R.drawable.comment); 
				// genderInt is passed as the preselected row, and -1 starts the list with nothing
				// checked.
				builder.setSingleChoiceItems(genders, genderInt, genderDialogBtnOnClick);  
				builder.setPositiveButton("确定", genderDialogBtnOnClick); 
				builder.setNegativeButton("取消", genderDialogBtnOnClick);  
				builder.show();
			} 
	    });
        
        pwdModifyText.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) { 
				LayoutInflater factory = LayoutInflater.from(PersonInfoActivity.this);
				final View textEntryView = factory.inflate(R.layout.dialog_pwd_modify, null);
				final EditText editOldPwd = (EditText)textEntryView.findViewById(R.id.editOldPwd);
				final EditText editPwd1 = (EditText)textEntryView.findViewById(R.id.editPwd1);
				final EditText editPwd2 = (EditText)textEntryView.findViewById(R.id.editPwd2);
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setIcon(R.drawable.comment); 
				builder.setTitle("修改密码"); 
				builder.setView(textEntryView); 
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String oldpwd = editOldPwd.getText().toString();
						String pwd1 = editPwd1.getText().toString();
						String pwd2 = editPwd2.getText().toString();
						// Checks run in order and stop at the first failure. For example, old "x",
						// new "a" and repeat "b" warns that the two new passwords differ, and no
						// task starts.
						if(oldpwd == null || "".equals(oldpwd))
							AlertUtil.showWarn(PersonInfoActivity.this,"请输入旧密码！");
						else if(pwd1 == null || "".equals(pwd1)){
							AlertUtil.showWarn(PersonInfoActivity.this,"请输入新密码！");
						}
						else if(!pwd1.equals(pwd2)){
							AlertUtil.showWarn(PersonInfoActivity.this,"两次输入的新密码不一致！");
						} else{
							// The old and new passwords arrive in doInBackgroundCall as pwds[0]
							// and pwds[1].
							new PwdTaskProgress(PersonInfoActivity.this, mProgress).execute(oldpwd, pwd1);
						}
					} 
				}); 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { 
					} 
				}); 
				builder.show(); 
			} 
		});
        
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
				// All three fields are always sent. The sex is a decimal string, so genderInt -1
				// goes as "-1".
				pairs.add(new Pair("nickname", nicknameStr));
				pairs.add(new Pair("sex", Integer.toString(genderInt)));
				pairs.add(new Pair("email", mailStr));
				new UpdateTaskProgress(PersonInfoActivity.this, mProgress).execute(pairs);
			}
		});
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
      // 选择照片
      if (requestCode == 501) {
    	  if(resultCode == Activity.RESULT_OK){
          // The list comes from the selector's "select_result" extra. Only the first path is used,
          // which matches max_select_count 1.
          List<String> imageList = data.getStringArrayListExtra("select_result");
          if(imageList != null){
        	  int count = imageList.size();
        	  if(count > 0){
        		  String filePath = imageList.get(0);
        		  if(filePath != null && !"".equals(filePath)){
        			  Intent intent = new Intent(this, CutViewActivity.class);
        			  intent.putExtra("imagePath", filePath);
        			  startActivityForResult(intent, 502);
        		  }
        	  }
          }
        }
      }
      else if(requestCode == 502){
    	  if(resultCode == Activity.RESULT_OK){
    		  String filePath = data.getStringExtra("filePath");
    		  if(filePath != null && !"".equals(filePath)){
    			  userIcon.setImageURI(Uri.parse("file://" + filePath));
    		  }
    	  }
      }
    }
	
	public class PwdTaskProgress extends BaseProgressAsyncTask<String, Integer, String> {
		public PwdTaskProgress(Context context, ProgressBar progress) {
			super(context, progress);
		}
		
		@Override
		protected String doInBackgroundCall(String... pwds) throws ExecuteException {
			IUserProvider iup = ProviderFactory.createUserProvider();
			// 先验证旧密码
			iup.logon(PersonInfoActivity.this.getLoginUser().getName(), pwds[0]);
			List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
			pairs.add(new Pair("password", pwds[1]));
			iup.updateUser(PersonInfoActivity.this.getLoginUser(), pairs);
			// The shared HTTP password is replaced only after updateUser returns without throwing.
			HttpUtils.PASSWORD = pwds[1];
			return pwds[1];
		}
		
		@Override
		protected void onPostExecute(final String pwd){              
			// This override shows the inherited errMsg when hasErr is set, and hides the progress
			// bar itself in every case.
			if(hasErr){
				// 401表示认证错误
				if(errMsg.contains("401")){
					// An error message containing "401" is replaced with a plain
					// wrong-old-password text before it is shown.
					errMsg = "输入的旧密码不正确！";	
				}
				AlertUtil.showError(mContext, errMsg);
			}
			mProgress.setVisibility(View.GONE);
		}
	}
	
	public class UpdateTaskProgress extends BaseProgressAsyncTask<List<Pair<String, String>>, Integer, User> {
		public UpdateTaskProgress(Context context, ProgressBar progress) {
			super(context, progress);
		}
		
		@Override
		protected User doInBackgroundCall(List<Pair<String, String>>... items) throws ExecuteException {
			IUserProvider iup = ProviderFactory.createUserProvider();
			// execute(pairs) passes a single list, so items[0] holds every field to update.
			return iup.updateUser(PersonInfoActivity.this.getLoginUser(), items[0]);
		}
		
		@Override
		protected void successHandle(final User newUser){ 
			// 更新登录用户
			PersonInfoActivity.this.setLoginUser(newUser);
			// 发送更新通知广播
			Intent intentBro = new Intent();
			// Other components can refresh the user display by listening for this action.
			intentBro.setAction("com.alnevia.enjoywriting.logon.BROADCAST");
			PersonInfoActivity.this.sendBroadcast(intentBro);
			// The screen closes only on success. After a failure it stays open with the edits
			// still in place.
			PersonInfoActivity.this.ewfinish();
		}
	}
	
	private class GenderDialogBtnOnClick implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button takes the checked item (-1 when none is checked) into
			// genderInt and the label; a tap that is cancelled changes nothing.
			if(which == DialogInterface.BUTTON_POSITIVE){
				genderInt = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if(genderInt >= 0){
					genderText.setText(genders[genderInt]);
				}
			}
		}
		
	} 

}
