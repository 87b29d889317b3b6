/*
 * Shows the logged-in user's own writing reviews as a paged card list, with a button that opens
 * the submit screen. Without a login, the button is hidden and a prompt that opens the logon
 * screen is shown instead. The base fragment calls getAllDataList for a full refresh and
 * getAddDataList to load more, and pageNum links the two. Events on the bus switch the page after
 * a login and reload it after a submission.
 */
package com.alnevia.enjoywriting.WritingReview;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.BaseCardViewListFragment;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyWritingFragment extends BaseCardViewListFragment<WritingReview> {
	/**
	 * Last page fetched, counted from 1.
	 */
	private int pageNum = 1;
	private FloatingActionButton newBtn;
	private LinearLayout logonFirstContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		BaseRecyclerAdapter<WritingReview> adapter = new WritingReviewAdapter(getActivity());
		View rootView = init(inflater, container, R.layout.writing_my_fragment, R.id.swipe_refresh_widget, R.id.my_writing_view, adapter);
		ProgressBar mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressbar);
		adapter.setProgressBar(mProgressBar);
		newBtn = (FloatingActionButton)rootView.findViewById(R.id.add_btn);
		newBtn.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(View v) {
				User user = getLoginUser();
				if(user==null) {
					Intent intent = new Intent(context, LogonActivity.class);
					// The page itself changes when a TYPE_LOGON event reaches onEvent.
					startActivityForResult(intent, 1);
				} else {
					SubmitWritingActivity.actionStart(context);
				}
			}
		});
		logonFirstContainer = (LinearLayout)rootView.findViewById(R.id.logon_first_container);
		logonFirstContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LogonActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// The first load runs only when logged in, because both data methods read
		// getLoginUser().getUserId().
		User user = getLoginUser();
		if(user==null) {
			newBtn.setVisibility(View.GONE);
			logonFirstContainer.setVisibility(View.VISIBLE);
		} else {
			newBtn.setVisibility(View.VISIBLE);
			logonFirstContainer.setVisibility(View.GONE);
			onRefresh();
		}
		return rootView;
	}
	 
	@Override
	public List<WritingReview> getAllDataList() throws ExecuteException {
		IDataProvider idp = ProviderFactory.createDataProvider();
		// Resets the paging on each refresh. After a refresh, the next getAddDataList asks for
		// page 2 and leaves pageNum at 2.
		pageNum = 1;
		return idp.getWritingReviewListByUser(getLoginUser().getUserId(), pageNum, getSetting().PAGE_SIZE_WR, null);
	}
	
	@Override
	public List<WritingReview> getAddDataList() throws ExecuteException {
		IDataProvider idp = ProviderFactory.createDataProvider();
		// Each call asks for the page after the last one fetched; the counter moves only once that
		// page has come.
		List<WritingReview> list = idp.getWritingReviewListByUser(getLoginUser().getUserId(), pageNum + 1, getSetting().PAGE_SIZE_WR, null);
		pageNum++;
		return list;
	}
	
	@Override
	public List<WritingReview> getInitDataList() {
		return null;
	}
	
	@Subscribe
	public void onEvent(EventMsg event) {
		// Refreshes only for messages addressed to this fragment, such as the one
		// SubmitWritingActivity posts after a successful upload.
		if (event.isReceiver(this) && event.type==EventMsg.TYPE_REFRESH) {
		//提交成功之后刷新列表
			onRefresh();
		}
		// Login events are handled whoever the receiver is.
		if (event.type==EventMsg.TYPE_LOGON) {
			//刷新页面
			User user = getLoginUser();
			if (user != null) {
				// A null newBtn means onCreateView has not run yet, so there are no views to
				// switch.
				if(newBtn !=null) {
					newBtn.setVisibility(View.VISIBLE);
					logonFirstContainer.setVisibility(View.GONE);
					onRefresh();
				}
			}
		}
	}
	
}
