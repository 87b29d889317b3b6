/*
 * Lets the logged-in user write a question and send it as a Notification. Pressing OK needs a
 * non-empty title, then builds the message with the user as sender and the contact id from the app
 * settings as receiver, and hands it to MsgTask. MsgTask sends it through the data provider and,
 * on success, shows a dialog whose confirm button closes both the dialog and this screen.
 */
package com.alnevia.enjoywriting.MyMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alnevia.enjoywriting.AppSetting;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

public class MessageNewActivity extends BaseActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MessageNewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ProgressBar mProgress;
    private EditText etTitle;
    private EditText etContent;
    private Button btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_new);
        initToolbar();
        mProgress = (ProgressBar) findViewById(R.id.progressbar);
        etTitle = (EditText) findViewById(R.id.question_title);
        etContent = (EditText) findViewById(R.id.question_content);
        btnOK=(Button)findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title=etTitle.getText().toString();
                // Only the title is checked; empty content is still sent.
                if(title==null||"".equals(title)){
                    AlertUtil.showWarn(MessageNewActivity.this,"请输入问题标题！");
                    return;
                }
                String content=etContent.getText().toString();
                Notification msg=new Notification();
                msg.setTitle(title);
                msg.setContent(content);
                AppSetting setting=getSetting();
                // Every question goes to the single contact id configured in the app settings.
                msg.setReceiver(setting.CONTACT_EW_ID);
                msg.setSender(getLoginUser().getUserId());
                // The click only builds the message; the sending is done by MsgTask, which shows
                // mProgress while it runs.
                new MsgTask(MessageNewActivity.this,mProgress).execute(msg);
            }
        });
    }

    /**
     * Sets the title, white title colour and back arrow; the back arrow finishes this screen.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.sub_toolbar);
        toolbar.setTitle("提问内容");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MsgTask extends BaseProgressAsyncTask<Notification, Integer, String> {

        public MsgTask(Context context,ProgressBar progress) {
            super(context,progress);
        }

        @Override
        protected String doInBackgroundCall(Notification... msg)
                throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // Any ExecuteException from the provider skips successHandle, so no success dialog
            // appears and the screen stays open with the entered text.
            idp.sendMessage(msg[0]);
            // The returned string is not read by successHandle; only whether the call succeeded
            // matters.
            return "";
        }

        @Override
        protected void successHandle(String result) {
            // The screen closes only from the dialog's confirm button, so the user sees the
            // confirmation before leaving.
            AlertUtil.showSuccess(mContext, "提交问题完成，近期请关注通知里的回复。",new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    MessageNewActivity.this.ewfinish();
                }
            });
        }
    }

}
