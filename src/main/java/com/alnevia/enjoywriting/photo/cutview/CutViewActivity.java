/*
 * Lets the user cut a region out of an image and makes the result the account's avatar. The image
 * path comes in as an Intent extra and is shown in a CutView set up in init; the activity
 * registers itself as that view's CutListener. The cut button asks the view to clip; the activity
 * only receives a bitmap through cutResultWithBitmap, which starts CutViewTaskProgress. That task
 * saves the bitmap to a file, uploads it, builds a download URL, updates the user's icon through
 * the user provider, then returns the saved file path to the caller and closes.
 */
package com.alnevia.enjoywriting.photo.cutview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.FileUtil;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IUserProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像截取Activity
 */
public class CutViewActivity extends BaseActivity implements View.OnClickListener, CutListener {
	private CutView cutView;
    private Button cutBtn, cancelBtn;
    private ProgressBar mProgress;
	/**
	 * Shape of the cut region handed to the CutView in init; OVAL unless changed here.
	 */
	private CutView.PathType cutPathType = CutView.PathType.OVAL;
    private String imagePath;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.cut_view);

        //添加自己toolbar
        mToolbar = (Toolbar)findViewById(R.id.sub_toolbar);
        mToolbar.setTitle("剪裁头像");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);

        //设置toolbar的icon可点击返回 不写 不显示
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ewfinish();
            }
        });

        mProgress = (ProgressBar) findViewById(R.id.cutview_progress);

		// Read before init, because init decodes the file at this path straight into the CutView.
		imagePath = getIntent().getStringExtra("imagePath");

		init();

    }
    
    private void init() {
    	cutView = (CutView) findViewById(R.id.cutview);
		cutView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		// Registers this activity as the receiver of cut results, which arrive in
		// cutResultWithBitmap.
		cutView.setCutListener(this);
		cutView.setShadeColor(0xA8000000);
		cutView.setPathColor(0xFFF9771E);
		cutView.setCutRadius(150);
		cutView.setPathEffect(new CornerPathEffect(3));
		cutView.setPathWidth(2);
		cutView.setCutFillColor(Color.WHITE);
        cutView.setPathType(cutPathType);
		cutView.setRoundRectRadius(10);
        
    	cutBtn = (Button) findViewById(R.id.cutBtn);
		cutBtn.setOnClickListener(this);
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void cutResultWithBitmap(Bitmap bitmap) {
        // Saving and uploading go to a background task so they stay off the UI thread; mProgress
        // is passed in to show progress meanwhile.
        new CutViewTaskProgress(this, mProgress).execute(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cutBtn:
			// The activity gets no bitmap back from this call; the cut image reaches it only
			// through cutResultWithBitmap.
			cutView.clipImage();
			break;
		case R.id.cancelBtn:
            ewfinish();
			break;
		}
	}

    /**
     * Non-static inner class so it can call setResult and ewfinish on the enclosing activity;
     * input is the cut Bitmap and the String result is the upload key.
     */
    public class CutViewTaskProgress extends BaseProgressAsyncTask<Bitmap, Integer, String> {
        /**
         * Written in doInBackgroundCall and read later in successHandle, which returns it to the
         * caller.
         */
        private String filePath;

        public CutViewTaskProgress(Context context, ProgressBar progressBar) {
            super(context, progressBar);
        }

        @Override
        protected String doInBackgroundCall(Bitmap... params) throws ExecuteException {
            User user = getLoginUser();

            // The name depends only on the user's name, so each new cut by the same user uses the
            // same file name.
            String tempImageName = "icon_" + user.getName();
            try {
                filePath = FileUtil.saveBitmap2File(CutViewActivity.this, params[0], tempImageName);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("CutView", e.getMessage());
                // Wrapping the failure as ExecuteException ends the task here, so the upload and
                // the user update below never run.
                throw new ExecuteException("保存剪裁头像失败！", e);
            }
            //上传头像
            String upKey = FileUtil.uploadPortrait(user.getName(), filePath);
            //拼接下载URL
            String encodeUpKey;
            try {
                // Form-style encoding turns "/" in the key into "%2F", so the whole key stays one
                // path segment of the download URL; its "+" for a space is "%20" in a path. UTF-8
                // is always supported in Java, so the catch exists only for the checked signature.
                encodeUpKey = URLEncoder.encode(upKey, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new ExecuteException("头像下载URL转码失败！", e);
            }
            // The URL is the storage prefix, a slash and the encoded key; a key "a/b c" becomes
            // "a%2Fb%20c", giving prefix + "/a%2Fb%20c".
            String downloadUrl = getSetting().STOR_DARENAPP + "/" + encodeUpKey;
            user.setIconUrl(downloadUrl);

            //调用 用户修改 provider
            IUserProvider iup = ProviderFactory.createUserProvider();
            List<Pair<String, String>> pairs = new ArrayList<>();
            // The single pair names the field to change ("icon") and its new value, the download
            // URL.
            pairs.add(new Pair<String, String>("icon", downloadUrl));
            iup.updateUser(getLoginUser(), pairs);
            // successHandle does not use this key; it reports filePath instead.
            return upKey;
        }

        @Override
        protected void successHandle(String result) {
            Intent intent = new Intent();
            intent.putExtra("filePath", filePath);
            // The caller receives RESULT_OK with the local saved file under the "filePath" extra.
            setResult(RESULT_OK, intent);
            ewfinish();
        }
    }
}
