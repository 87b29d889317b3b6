/*
 * Fragment version of the card-list activity base. The inner CardViewUtil forwards its data hooks
 * to the fragment's abstract methods. init inflates the layout and wires the swipe-refresh and
 * recycler views through that util, and onRefresh passes reloading to it. Unlike BaseActivity, the
 * login user and the setting are read straight from the LitePal database.
 */
package com.alnevia.enjoywriting.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnevia.enjoywriting.AppSetting;
import com.alnevia.enjoywriting.Util.BaseCardViewListUtil;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

import org.litepal.crud.DataSupport;

public abstract class BaseCardViewListFragment<T> extends Fragment{
    /**
     * Set in init from getActivity(); it stays null until init runs.
     */
    protected Context context;

    //CardView列表工具类
    protected CardViewUtil cardViewUtil = new CardViewUtil();
    public class CardViewUtil extends BaseCardViewListUtil<T> {

        @Override
        public List getAllDataListUtil() throws ExecuteException {
            return getAllDataList();
        }

        @Override
        public List getAddDataListUtil() throws ExecuteException {
            return getAddDataList();
        }

        @Override
        public List getInitDataListUtil() {
            return getInitDataList();
        }
    }

    public abstract List<T> getInitDataList();

    //抽象获取数据的方法
    public abstract List<T> getAllDataList() throws ExecuteException;
    public abstract List<T> getAddDataList() throws ExecuteException;

    public View init(LayoutInflater inflater, ViewGroup container, int rLayout, int rSwipeRefresh, int rRecyclerView, BaseRecyclerAdapter adapter) {
        // getActivity is non-null only while the fragment is attached, so init has to be called
        // from a callback such as onCreateView.
        context = getActivity();
        return cardViewUtil.init(context, inflater, container, rLayout, rSwipeRefresh, rRecyclerView, adapter);
    }

    public void onRefresh() {
        this.cardViewUtil.onRefresh();
    }

    public User getLoginUser() {
        // Returns the first stored User row, or null when the table is empty; any other rows are
        // ignored.
        List<User> users = DataSupport.findAll(User.class);
        if (users == null || users.size()==0)
            return null;
        return users.get(0);
    }

    public AppSetting getSetting() {
        // Returns the first stored AppSetting row.
        return DataSupport.findFirst(AppSetting.class);
    }
}
