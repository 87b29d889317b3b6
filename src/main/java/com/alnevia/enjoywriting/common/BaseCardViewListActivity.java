/*
 * Activity base for card lists. Its inner CardViewUtil forwards the BaseCardViewListUtil data
 * hooks to the activity's abstract getAllDataList, getAddDataList and getInitDataList.
 * initRecyclerView passes this activity, the swipe-refresh and recycler view ids and the adapter
 * to that util.
 */
package com.alnevia.enjoywriting.common;

import com.alnevia.enjoywriting.Util.BaseCardViewListUtil;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

public abstract class BaseCardViewListActivity<T> extends BaseActivity {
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
    //抽象获取数据的方法
    public abstract List<T> getAllDataList() throws ExecuteException;
    //抽象获取数据的方法
    public abstract List<T> getAddDataList() throws ExecuteException;

    public abstract List<T> getInitDataList();

    protected void initRecyclerView(int rSwipeRefresh, int rRecyclerView, BaseRecyclerAdapter adapter) {
        // The util gets resource ids rather than views, along with this activity as its context.
        cardViewUtil.init(this, rSwipeRefresh, rRecyclerView, adapter);
    }
}
