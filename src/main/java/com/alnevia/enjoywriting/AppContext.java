/*
 * Application subclass that does its setup once per process. onCreate stores itself as the static
 * instance, configures the shared ImageLoader and caches the default display. It keeps a stack of
 * activities, which appExit finishes after clearDB wipes every local LitePal table. Settings and
 * the logged-in user are each read as the first row of their table, so getSetting and getLoginUser
 * return null until a row has been saved, and again after clearDB.
 */
package com.alnevia.enjoywriting;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.List;
import java.util.Stack;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class AppContext extends LitePalApplication {
    private static AppContext appContext = null;
    /**
     * addActivity pushes onto this stack without checking for duplicates, and remove in
     * finishActivity drops only the first matching entry.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Set once in init and read by getQuarterWidth; it stays null until onCreate has run.
     */
    private Display display;

    public void addActivity(Activity ac) {
        activityStack.add(ac);
    }

    /**
     * A null argument is ignored, so nothing is removed and nothing is finished.
     */
    public void finishActivity(Activity ac) {
        if (ac != null) {
            activityStack.remove(ac);
            ac.finish();
        }
    }


    public void appExit(){
        // Local data is deleted before any activity is finished, so the wipe still happens if the
        // loop below throws; such an exception is swallowed.
        clearDB();
        try {
            // The size is read once, which is safe because the loop only reads the stack and
            // clears it afterwards.
            for (int i = 0,size = activityStack.size(); i < size; i++) {
                Activity ac = activityStack.get(i);
                if (ac != null) {
                    ac.finish();
                }
            }
            activityStack.clear();
        } catch (Exception e) {

        }
    }


    /**
     * 清空本地数据
     */
    public void clearDB(){
        DataSupport.deleteAll(ClassKnowledge.class);
        DataSupport.deleteAll(WritingReview.class);
        DataSupport.deleteAll(AppSetting.class);
        DataSupport.deleteAll(User.class);
        DataSupport.deleteAll(Notification.class);
    }
    /**
     * 获取配置
     */
    public AppSetting getSetting(){
        // Only the first row counts, so with several stored rows the others are ignored; an empty
        // table gives null.
        List<AppSetting> settings = DataSupport.findAll(AppSetting.class);
        if(settings != null && settings.size() !=0)
            return settings.get(0);
        return null;
    }

    /**
     * 保存配置
     */
    public void setSetting(AppSetting setting){
        setting.save();
    }

    public User getLoginUser() {

        List<User> users = DataSupport.findAll(User.class);
        if(users != null && users.size() != 0)
            return users.get(0);
        return null;
    }

    public void setUser(User user){
        Log.d("setUser","save user id:"+user.getUserId()+" name:"+user.getName());
        user.save();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before init, because initImageLoader passes the static appContext, not
        // its argument, to BaseImageDownloader.
        appContext = this;
        init();

    }
    public static AppContext getInstance() {
        return appContext;
    }

    private void init() {
        initImageLoader(getApplicationContext());
        if (display == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }
    }

    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        // The cast is applied before the division: a 268435456-byte heap gives 268435456 / 4 =
        // 67108864 bytes of memory cache.
        config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4);// 缓存使用可用内存的1/4
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 * 1024 * 1024 = 104857600 bytes of disk cache.
        config.diskCacheSize(100 * 1024 * 1024); // 100 MB
        // LIFO makes the newest queued image request run first, which suits fast scrolling lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect and read timeouts of 5000 ms each.
        config.imageDownloader(new BaseImageDownloader(appContext, 5 * 1000,
                5 * 1000));
        ImageLoader.getInstance().init(config.build());
    }

    public int getQuarterWidth() {
        // Integer division, so a 1080-pixel width gives 270 and a 1081-pixel width also gives 270.
        return display.getWidth()/4;
    }

}
