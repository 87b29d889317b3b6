/*
 * Uploads (key, path) pairs to a named bucket through an upload manager whose host comes from a
 * string resource. upload() starts one thread per file, and a single-permit semaphore makes them
 * send one at a time. Each thread fetches an upload token, puts the file, and in the completion
 * callback counts successes, reports errors through the optional context, and hides the optional
 * progress bar. upload() blocks on a latch until every file has reported, then returns the success
 * count. setContext and setProgress must run before upload() to have any effect.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.FileUploadResponse;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
	private int num;
	private List<Pair<String, String>> files;
	/**
	 * Raised only in completion callbacks, and only when the response parses.
	 */
	private int doneNum=0;
	private Context context;
	private ProgressBar progress;
	/**
	 * A single permit means only one upload runs at a time. The permit is released in the
	 * completion callback, or when the upload fails before that callback is registered.
	 */
	final Semaphore semp = new Semaphore(1);
	private UploadManager uploadManager = null;
	/**
	 * Sized to the file count. The callback or the catch block in uploadFile counts it down once
	 * per file.
	 */
	private CountDownLatch count ;
	private String BUCKET;
	
	public UploadUtil(List<Pair<String, String>> files, String bucket) 
				throws ExecuteException{
		if(null == files || files.size()==0){
			throw new ExecuteException("Error: No file to be upload.");
		}
		num = files.size();
		this.files = files;
		this.BUCKET = bucket;
		count = new CountDownLatch(num);
		uploadManager = new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{AppContext.getInstance().getString(R.string.upload_url).replaceFirst("^https?://", "")})).build());
	}
	
	public int upload() throws ExecuteException {
		for(Pair<String, String> pair : files) {
			String key = pair.first;
			String file = pair.second;
			// All threads share this instance's semaphore and latch.
			UPThread upt = new UPThread(key, file, semp, count);
			upt.start();
		}
		try {
			// Blocks the calling thread. An interrupt becomes an ExecuteException while the
			// started threads keep running.
			count.await();
		} catch (InterruptedException e) {
			throw new ExecuteException(e.getMessage());
		}

		Log.d("FFFFFF", "doneNum:"+doneNum+"  fileNum:"+files.size());

		return doneNum;
	} 

	public class UPThread extends Thread {
		private String key, file;
		private Semaphore semp;
		private CountDownLatch count;

		public UPThread(String key, String file, Semaphore semp, CountDownLatch count){
			this.key = key;
			this.file = file;
			this.semp = semp;
			this.count = count;
		}
		
		public void run() {
			uploadFile();
		}
		
		public void uploadFile(){
			try {
				// The permit is held until the completion callback releases it, so the next file
				// starts only after the previous upload finishes.
				semp.acquire();
				final long startTime = System.currentTimeMillis();
				// Start time and file length are captured here for the FileUploadResponse built in
				// the callback.
				final long fileLength = (new File(file)).length();
				String uploadToken = "";
				final IDataProvider idp = ProviderFactory.createDataProvider();
				try {
					// A failed token request is only logged, and the put still runs with the token
					// as initialised.
					uploadToken = idp.createUploadToken(BUCKET, key);
				} catch (ExecuteException e) {
					Log.e("Error",e.getMessage());
				}
				Log.d("uploadFile","BUCKET:" + BUCKET+"  key:"+key+" file:"+file);

				uploadManager.put(file, key , uploadToken,
						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo respInfo,
									JSONObject jsonData) {
								if (respInfo.isOK()) {
									try {
										// Building the response parses jsonData. A JSONException
										// here leaves the file uncounted even though the transfer
										// succeeded.
										new FileUploadResponse(respInfo,jsonData,fileLength,startTime);
										doneNum ++;
									} catch (JSONException ex) {
										String errMsg = file + "上传回复解析错误!";
										Log.e("Error", errMsg);
										if(context != null){
											AlertUtil.showError(context, errMsg);
										}
									}
									// The bar is hidden only when every file has succeeded.
									if(doneNum == num && progress!= null){
										progress.setVisibility(View.GONE);
									}
								} else {
									String errMsg = file + "上传失败！";
									Log.e("Error", errMsg);
									if(context != null){
										AlertUtil.showError(context, errMsg);
									}
								}
								semp.release();
								count.countDown();
							}

						}, null);
			}catch (Exception e){
				// Only the interrupted acquire leaves no permit to give back.
				if (!(e instanceof InterruptedException)) {
					semp.release();
				}
				// Counting down here too keeps upload() from waiting forever when a file fails
				// before its callback is set up.
				count.countDown();
				String errMsg = file + "上传失败！ "+e.getMessage();
				if(context != null){
					AlertUtil.showError(context, errMsg);
				}			
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}
}
