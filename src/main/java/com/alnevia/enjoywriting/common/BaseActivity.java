/*
 * Base for the app's activities. On creation it registers itself with the AppContext application
 * object, and on destruction it asks that object to finish it. It forwards login-user and setting
 * lookups to the same object.
 */
package com.alnevia.enjoywriting.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.AppSetting;
import com.alnevia.enjoywriting.bean.User;

public class BaseActivity extends AppCompatActivity {
    //Application级别数据
    protected AppContext mAppContext;
    //Activity关闭
    protected void ewfinish(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the helpers below, because getLoginUser, setLoginUser and getSetting all
        // go through mAppContext.
        mAppContext = (AppContext)this.getApplication();
        //使用mAppContext来实现Activity的集中管理。
        mAppContext.addActivity(this);//添加到Activity结构中
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the AppContext list that onCreate added it to.
        mAppContext.finishActivity(this);
        super.onDestroy();
    }

    public User getLoginUser() {
        return mAppContext.getLoginUser();
    }

    protected void setLoginUser(User user) {mAppContext.setUser(user);}

    public AppSetting getSetting() { return mAppContext.getSetting(); }
}
