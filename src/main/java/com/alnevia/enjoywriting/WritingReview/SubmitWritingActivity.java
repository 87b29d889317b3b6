/*
 * Collects a new writing's title, type, grade and one content source, then uploads and submits it.
 * The source is a set of photos, one picked document or typed text. Each source comes from a child
 * activity whose result, in onActivityResult, records the choice in submitType, shows its preview
 * and sets selectFile. okBtnClick runs check, builds a WritingSubmitor from the current state and
 * hands it to UploadTaskProgress. That task rejects a duplicate title, uploads the files, submits
 * the record, then posts a refresh event for MyWritingFragment and closes the screen.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.Util.FileUtil;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseProgressAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class SubmitWritingActivity extends BaseActivity {
	/**
	 * The three request codes are also the values stored in submitType, so okBtnClick can branch
	 * on which source was chosen last.
	 */
	public static final int MSG_IMAGE = 5001;
	public static final int MSG_DOC = 5002;
	public static final int MSG_TYPING = 5003;
	private Context mContext;
	private Toolbar mToolbar;
	private ProgressBar mProgress;
	private EditText titleEdit;
	private TextView typeText;
	private TextView gradeText;
	private LinearLayout uploadImageContainer;
	private LinearLayout uploadDocContainer;
	private LinearLayout imageSelectContainer;
	private LinearLayout docSelectContainer;
	private LinearLayout typingContainer;
	private TextView docSelectFile;
	private LinearLayout typingContentContainer;
	private TextView typingText;
	private GridView imageGridView;
	/**
	 * The same list object is given to ImageSelectAdapter, so it is changed in place and never
	 * replaced; a new list would not reach the grid.
	 */
	private ArrayList<String> selectImages = new ArrayList<String>();
	private String typingStr;
	private SubmitWritingActivity mActivity;
	private TypeDialogBtnOnClick typeDialogBtnOnClick = new TypeDialogBtnOnClick();
	private GradeDialogBtnOnClick gradeDialogBtnOnClick = new GradeDialogBtnOnClick();
	ImageSelectAdapter imageSelectAdapter;
	
	/**
	 * The defaults let check pass without either dialog being opened.
	 */
	private int grade = 2;
	private int type = 1;
	/**
	 * Stays 0 until a picker returns a non-empty result, and then holds that picker's request
	 * code.
	 */
	private int submitType;
	/**
	 * Set only by a successful pick and never cleared, so switching from one source to another
	 * keeps it true.
	 */
	private boolean selectFile = false;
	private String selDocPath;

	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, SubmitWritingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writing_submit);
		mContext = this;
		mActivity = this;
		
		mToolbar = (Toolbar) findViewById(R.id.sub_toolbar);
		// 在标题栏添加文本时，一定要在setSupportActionBar(toolbar)语句之前，而对于NavigationIcon一定要在setSupportActionBar(toolbar)语句之后，不然效果会不正确。
		mToolbar.setTitle("提交新作文");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.icon_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ewfinish();
			}
		});
		
		mProgress = (ProgressBar)findViewById(R.id.submit_progress);
		
		uploadImageContainer = (LinearLayout)findViewById(R.id.uploadImageContainer);
		uploadImageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uploadImage();
			}
		});
		
		uploadDocContainer = (LinearLayout)findViewById(R.id.uploadDocContainer);
		uploadDocContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uploadDoc();
			}
		});
		
		typingContainer = (LinearLayout)findViewById(R.id.typingContainer);
		typingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				typing();
			}
		});
		
		titleEdit = (EditText) findViewById(R.id.edit_title);
		
		typeText = (TextView)findViewById(R.id.txt_type);
		typeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("选择作文类型");
				builder.setIcon(R.drawable.comment);
				// Item 0 is always preselected. Taps are kept apart, and type and label change only
				// when OK is pressed.
				typeDialogBtnOnClick.tapped = type;
				builder.setSingleChoiceItems(WritingReview.getTypeStringList().toArray(new String[1]),0,typeDialogBtnOnClick);  
				builder.setPositiveButton("确定", typeDialogBtnOnClick);
				builder.setNegativeButton("取消", typeDialogBtnOnClick);
				builder.show();
			}
		});
		
		gradeText = (TextView)findViewById(R.id.txt_grade);
		gradeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setIcon(R.drawable.comment);
				builder.setTitle("选择年级");
				List<String> gtr = new ArrayList<String>();
				gtr.addAll(WritingReview.getGradeStringList());
				// Drops the first grade label, so dialog item i stands one place later in the full
				// list; the listener maps item 0 to grade 2.
				gtr.remove(0);
				// Seeding with the current grade means that pressing OK without tapping an item
				// keeps the grade.
				gradeDialogBtnOnClick.tapped = grade;
				builder.setSingleChoiceItems(gtr.toArray(new String[1]),0,gradeDialogBtnOnClick);  
				builder.setPositiveButton("确定", gradeDialogBtnOnClick);
				builder.setNegativeButton("取消", gradeDialogBtnOnClick);  
				builder.show();
			}
		});
		
		imageGridView = (GridView)findViewById(R.id.imageGridView);
		imageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageSelectAdapter = new ImageSelectAdapter(this, selectImages);
		imageGridView.setAdapter(imageSelectAdapter);
		
		imageSelectContainer = (LinearLayout)findViewById(R.id.imageSelectContainer);
		docSelectContainer = (LinearLayout)findViewById(R.id.docSelectContainer);
		docSelectFile = (TextView)findViewById(R.id.docSelectFile);
		typingContentContainer = (LinearLayout)findViewById(R.id.typingContentContainer);
		typingText = (TextView)findViewById(R.id.typingText);
	}
	
	/**
	 * 上传作文图片
	 */
	public void uploadImage() {
		Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		// Caps the photo picker at six images.
		intent.putExtra("max_select_count", 6);
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, MSG_IMAGE);
	}
	
	/**
	 * 上传作文文档
	 */
	public void uploadDoc() {
		Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
		intent.putExtra("OnlyOneItem", true);
		intent.putExtra("DisableNewFolderButton", true);
		intent.putExtra("EnableCancelButton", true);
		startActivityForResult(intent, MSG_DOC);
	}
	
	/**
	 * 输入作文
	 */
	public void typing() {
		Intent intent = new Intent(this, WritingTypingActivity.class);
		startActivityForResult(intent, MSG_TYPING);
	}
	
	/**
	 * 提交作文检查
	 */
	public boolean check() {
		// Rules are tested in order and only the first one that fails is shown. The user must be
		// logged in, since getCredits is read from it. Submitting needs at least 3 credits: 2 is
		// refused and 3 passes.
		boolean result = false;
		User user = getLoginUser();
		String title = titleEdit.getText().toString();
		if(title==null || "".equals(title)){
			AlertUtil.showWarn(this, "请填写作文题目！");
		}	else if (this.type==-1){
			AlertUtil.showWarn(this, "请选择作为类型！");
		} else if(this.grade==-1){
			AlertUtil.showWarn(this, "请选择作者年级！");
		} else if(!this.selectFile){
			AlertUtil.showWarn(this, "请选择作文照片或作文文档或输入作文内容！");
		} else	if(user.getCredits()<3L) {
			AlertUtil.showWarn(this, "积分不够，请通过评论作文或分享作文来获取一些积分吧！");
		}	else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 提交作文
	 * @param v
	 */
	public void okBtnClick(View v) {
		if(!check()) {
			return;
		}
		// The same login user is both the author name on the record and the account the task
		// submits for.
		User user = getLoginUser();
		WritingSubmitor writingSubmitor = new WritingSubmitor();
		writingSubmitor.user = user;
		writingSubmitor.writing = new WritingReview();
		writingSubmitor.files = new ArrayList<String>();
		
		writingSubmitor.writing.setTitle(titleEdit.getText().toString());
		writingSubmitor.writing.setAuthorName(user.getName());
		writingSubmitor.writing.setGrade(grade);
		writingSubmitor.writing.setType(type);
		// A new submission always starts as PENDING.
		writingSubmitor.writing.setStatus(WritingReview.Status.PENDING);
		
		// Only the source picked last is sent, even if others were picked earlier.
		if(this.submitType==MSG_DOC) {
			writingSubmitor.type = "document";
			writingSubmitor.files.add(selDocPath);
		} else if(this.submitType==MSG_IMAGE) {
			writingSubmitor.type = "image";
			// Sends every selected path, from one up to the picker's cap of six.
			for(String img:selectImages) {
				writingSubmitor.files.add(img);
			}
		} else if(this.submitType==MSG_TYPING) {
			// Typed text is written to a file named from the title and then sent as a document,
			// exactly like a picked one; selDocPath now points at that file.
			writingSubmitor.type = "document";
			try{
				selDocPath = FileUtil.writeString2File(this, writingSubmitor.writing.getTitle(), typingStr);
			} catch(IOException e) {
				// If saving fails, the method returns before any upload starts, and the user stays
				// on the form.
				AlertUtil.showError(this, "保存文件失败！\n" + e.getMessage());
				return;
			}
			writingSubmitor.files.add(selDocPath);
		}

		// Upload and submission run off the UI thread, with mProgress shown by the base task.
		new UploadTaskProgress(this, mProgress).execute(writingSubmitor);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode==MSG_IMAGE){
			if(resultCode==RESULT_OK){
				List<String> images = intent.getStringArrayListExtra("select_result");
				if(images!=null) {
					int count = images.size();
					if(count>0) {
						// A cancelled or empty pick leaves submitType, the previews and the
						// selection as they were.
						this.submitType = requestCode;
						this.docSelectContainer.setVisibility(View.GONE);
						this.typingContentContainer.setVisibility(View.GONE);
						this.imageSelectContainer.setVisibility(View.VISIBLE);
						// Replaces any earlier photo set, then tells the grid to redraw.
						selectImages.clear();
						selectImages.addAll(images);
						this.imageSelectAdapter.notifyDataSetChanged();
						this.selectFile = true;
					}
				}
			}
		} else if(requestCode==MSG_DOC) {
			if(resultCode==RESULT_OK){
				if(intent!=null) {
					ExFilePickerParcelObject object = (ExFilePickerParcelObject) intent
							.getParcelableExtra(ExFilePickerParcelObject.class
									.getCanonicalName());
					
					if (object.count > 0) {
						this.submitType = requestCode;
						// Only the first picked name is used. For a path "/sdcard/docs" and name
						// "a.doc", selDocPath becomes "/sdcard/docs/a.doc" and the preview shows
						// "a.doc".
						String file = object.names.get(0);
						this.selDocPath = object.path + "/" + file;
						this.imageSelectContainer.setVisibility(View.GONE);
						this.typingContentContainer.setVisibility(View.GONE);
						this.docSelectContainer.setVisibility(View.VISIBLE);
						this.docSelectFile.setText(file);
						this.selectFile = true;
					}
				}
			}
		} else if(requestCode==MSG_TYPING) {
			if(resultCode==RESULT_OK){
				if(intent!=null) {
					// Kept in typingStr because okBtnClick writes it to a file only at submit
					// time.
					typingStr = intent.getStringExtra("typing");
					if(typingStr!=null&&!typingStr.equals("")) {
						String typingPrefix = typingStr;
						// The preview holds at most ten characters: a 15-character text shows its
						// first 10 followed by "...", while a text of 10 or fewer shows whole.
						if(typingStr.length()>10) {
							typingPrefix = typingStr.substring(0, 10);
							typingPrefix += "...";
						}
						this.submitType = requestCode;
						this.imageSelectContainer.setVisibility(View.GONE);
						this.docSelectContainer.setVisibility(View.GONE);
						this.typingContentContainer.setVisibility(View.VISIBLE);
						this.typingText.setText(typingPrefix);
						this.selectFile = true;
					}
				}
			}
		}
	}
	
	
	/**
	 * Shows the selected photos as thumbnails in the grid, reading each path straight from the
	 * shared list.
	 */
	public class ImageSelectAdapter extends BaseAdapter {
		private Context mContext;
		SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bm) {
				// Multiplying by a light grey darkens the loaded thumbnail slightly. Any failure,
				// such as an image view with no drawable, is printed and the image is shown
				// untinted.
				if (!TextUtils.isEmpty(imageUri)) {
					try {
						((ImageView) view).getDrawable().setColorFilter(
								Color.argb(0xFF, 0xEE, 0xEE, 0xEE),
								PorterDuff.Mode.MULTIPLY);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		DisplayImageOptions options;
		ImageSize imageSize;
		List<String> paths;
		
		public ImageSelectAdapter(Context context, List<String> paths) {
			super();
			this.mContext = context;
			this.paths = paths;
			mInflater = LayoutInflater.from(context);
			// Thumbnails are cached in memory only, and RGB_565 uses two bytes per pixel, half of
			// ARGB_8888.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.build();
			// The decode width comes from AppContext.getQuarterWidth.
			imageSize = new ImageSize(((AppContext)context.getApplicationContext()).getQuarterWidth(), 0);
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public String getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
	
		private LayoutInflater mInflater;
		
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A view is reused only if it already carries a ViewHolder; otherwise a new row is
			// inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView =  getLayoutInflater().inflate(R.layout.writing_image_show, null);
				viewHolder.img = (ImageView)convertView.findViewById(R.id.imageView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String localFile = paths.get(i);
			
			ImageLoader.getInstance().displayImage("file://"+localFile, new ImageViewAware(viewHolder.img),
					options, imageSize, loadingListener, null);
			
 			return convertView;
		}
		
		private class ViewHolder {
			ImageView img;
		}
	}
	
	
	/**
	 * One instance serves every type dialog, so tapped carries the choice from the item taps to
	 * the OK press. Cancel leaves type unchanged.
	 */
	private class TypeDialogBtnOnClick implements DialogInterface.OnClickListener{  
		/** The type tapped in the open dialog; the dialog starts it at the current type. */
		int tapped;
	  
        @Override
		public void onClick(DialogInterface dialog, int which) {  
            // Item taps report which >= 0 and only OK takes the tapped item, so index 0 becomes
            // type 1. The OK and Cancel buttons report negative constants.
            if(which >= 0){
            	tapped = which+1;
            } else if(which == DialogInterface.BUTTON_POSITIVE){  
            	// The label list is 0-based while type starts at 1, hence the type-1 index.
            	type = tapped;
            	typeText.setText(WritingReview.getTypeStringList().get(type-1));
            }  
        }  
	}  
	
	private class GradeDialogBtnOnClick implements DialogInterface.OnClickListener{  
		/** The grade tapped in the open dialog; the dialog starts it at the current grade. */
		int tapped;
		  
        @Override
		public void onClick(DialogInterface dialog, int which) {  
            if(which >= 0){
            	// Item 0 of the trimmed grade list becomes grade 2, item 1 grade 3, and so on.
            	tapped = which+2;
            } else if(which == DialogInterface.BUTTON_POSITIVE){  
            	grade = tapped;
            	// The label is looked up by grade value in the mapping, not by list position.
            	gradeText.setText(WritingReview.getGradeMapping().get(grade));
            }  
        }  
	}  
	
	/** 作文提交实体类 */
	class WritingSubmitor{
		public WritingReview writing;
		public List<String> files;
		public String type;
		public User user;
	}

	/**
	 * Runs the submission in the background. A thrown ExecuteException stops it before
	 * successHandle runs.
	 */
	public class UploadTaskProgress extends BaseProgressAsyncTask<WritingSubmitor, Integer, Integer>{

		public UploadTaskProgress(Context context, ProgressBar progress) {
			super(context, progress);
		}

		@Override
		protected Integer doInBackgroundCall(WritingSubmitor... writing) throws ExecuteException {
			String username = writing[0].writing.getAuthorName();
			String title = writing[0].writing.getTitle();
			String type = writing[0].type;
			User user = writing[0].user;
			List<String> files = writing[0].files;
			
			IDataProvider idp = ProviderFactory.createDataProvider();
			// Asks for up to 1000 of the user's writings filtered by this title. Any match stops
			// the submission before anything is uploaded.
			List<WritingReview> list = idp.getWritingReviewListByUser(user.getUserId(), 1, 1000, title);
			if(list!=null && list.size()>0) {
				throw new ExecuteException("已经存在同名的作文，请修改作文标题重新提交。");
			}
			// With no files, keys stays empty and the record is still submitted.
			String keys = "";
			if(files.size()>0){
				keys = FileUtil.uploadComposition(username, title, files, type);
			}
			Log.d("Submit writing", "user "+writing[0].user.getUserId()+" "+writing[0].user.getName()+" submit a wiriting.");
			// The same type string, "image" or "document", goes both to the file upload and to the
			// submission.
			idp.submitComposition(writing[0].writing, writing[0].user, keys, type);
			return 0;
		}

		@Override
		protected void successHandle(Integer result) {
			EventMsg msg = new EventMsg();
			msg.type = EventMsg.TYPE_REFRESH;
			// The receiver class makes MyWritingFragment's isReceiver check pass, so its list
			// reloads.
			msg.addReceiverClass(MyWritingFragment.class);
			EventBus.getDefault().post(msg);
			// The screen closes only after a successful submission; on failure the form stays
			// filled in.
			ewfinish();
		}
	}
}
