/*
 * Shows a splash screen and runs a startup task at the same time. onCreate loads a bundled HTML
 * page into a web view, then starts BackendTask. The task copies type images to storage and
 * fetches storage domains and a contact ID into a new AppSetting. It also replaces the locally
 * stored class-knowledge and writing-review rows with freshly fetched first pages. The task then
 * pads the run to about five seconds, after which the success handler opens MainActivity and
 * finishes the splash.
 */
package com.alnevia.enjoywriting.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnevia.enjoywriting.AppSetting;
import com.alnevia.enjoywriting.MainActivity;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.FileUtil;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.StorageConfig;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.IUserProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SplashActivity extends BaseActivity {

	private SplashWebView splashWebview;
	private LinearLayout webviewContainer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		webviewContainer = (LinearLayout)findViewById(R.id.webviewContainer);
		splashWebview = (SplashWebView) findViewById(R.id.splash_html);
		splashWebview.setHorizontalScrollBarEnabled(false);

		splashWebview.setVerticalScrollBarEnabled(false);

		splashWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		splashWebview.loadUrl("file:///android_asset/splash/splash.html");
			
		// The splash stays up until this task's success handler runs, so a run that throws never
		// reaches MainActivity through this path.
		new BackendTask(this).execute("");

	}

	@Override
	public void onDestroy(){
		// The web view is detached from its parent and stripped of child views before destroy(),
		// and the activity's own teardown runs last.
		ViewGroup webParent = (ViewGroup)splashWebview.getParent();
		if(webParent != null) {
			webParent.removeView(splashWebview);
		}
		splashWebview.removeAllViews();	
		splashWebview.destroy();
		super.onDestroy();
	}




	private class BackendTask extends BaseAsyncTask<String, Integer, String> {

		public BackendTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackgroundCall(String... params) throws ExecuteException {

			Date startTime = new Date();

			Map<Integer, Pair<String,Integer>> map = WritingReview.getTypeMapping();

			for(Map.Entry<Integer, Pair<String,Integer>> e : map.entrySet()){
				// Each mapping key names its file, so an entry with key 3 copies its resource to
				// "3.png".
				FileUtil.copyImage2SDCard(SplashActivity.this, e.getValue().second, e.getKey()+".png");
			}

			IDataProvider idp = ProviderFactory.createDataProvider();

			//获取资源存储位置
			List<StorageConfig> res = idp.getStoragePrefixs();

			AppSetting setting = new AppSetting();

			for(StorageConfig sc : res){
				String bucket = sc.getBucket();
				// Buckets other than the three listed are ignored, leaving those fields at their
				// AppSetting defaults.
				if(bucket.equals("darenapp"))
					setting.STOR_DARENAPP = sc.getDomain();
				else if(bucket.equals("writingreview"))
					setting.STOR_WRITINGREVIEW = sc.getDomain();
				else if(bucket.equals("composition"))
					setting.STOR_COMPOSITION = sc.getDomain();

			}

			// 获取作文指导联系人
			IUserProvider iup = ProviderFactory.createUserProvider();
			setting.CONTACT_EW_ID = iup.getEWContactor();

			// 设置全局参数
			mAppContext.setSetting(setting);

			// 获取写作知识数据
			List<ClassKnowledge> cklist = idp.getClassKnowledgeList(1, getSetting().PAGE_SIZE_CK);

			// Each list is fetched before its table is cleared, so a fetch that throws leaves the
			// previously stored rows in place.
			DataSupport.deleteAll(ClassKnowledge.class);
			DataSupport.saveAll(cklist);

			// 获取作文评改列表数据
			List<WritingReview> wrlist = idp.getWritingReviewList(WritingReview.Status.DONE, 1, getSetting().PAGE_SIZE_WR);

			DataSupport.deleteAll(WritingReview.class);
			DataSupport.saveAll(wrlist);


			Date endTime = new Date();

			long exeTime = endTime.getTime() - startTime.getTime();

			Log.d("Time","Start time:"+startTime.getTime());
			Log.d("Time","End time:"+endTime.getTime());
			Log.d("Time","Duration time:"+exeTime);

			final int STANDARD_SLEEP_TIME = 5000;

			// If the work took 1200 ms, the thread sleeps 3800 ms. At 6000 ms the value is
			// negative and there is no sleep.
			long sleepingTime = STANDARD_SLEEP_TIME - exeTime;

			if(sleepingTime > 0){
				SystemClock.sleep(sleepingTime);
			}

			// The success handler does not use the result, so null is enough.
			return null;
		}

		@Override
		protected void successHandle(String result) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);

			Log.d("SplashActivity", "splash done.");

			startActivity(intent);

			ewfinish();		
		}

	}


}
