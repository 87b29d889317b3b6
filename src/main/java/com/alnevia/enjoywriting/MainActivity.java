/*
 * Main screen of the app: a toolbar, a three-tab ViewPager of fragments and a navigation drawer
 * whose header shows the logged-in user's avatar and nickname. onCreate initializes Fresco, checks
 * for updates, builds the views, subscribes to EventBus and registers a broadcast receiver. An
 * EventBus logon event or that broadcast refreshes the header through handleLogonEvent. Each
 * onResume with a logged-in user starts MsgRetrieveTask, which stores new notifications locally,
 * marks them read through the data provider and lights the toolbar message icon. Drawer entries
 * other than contact and logout open only for a logged-in user and otherwise lead to
 * LogonActivity.
 */
package com.alnevia.enjoywriting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alnevia.enjoywriting.EnjoyClass.EnjoyClassFragment;
import com.alnevia.enjoywriting.MyCollection.CollectionActivity;
import com.alnevia.enjoywriting.MyMessage.MessageNewActivity;
import com.alnevia.enjoywriting.MyPoint.MyPointActivity;
import com.alnevia.enjoywriting.Util.AlertUtil;
import com.alnevia.enjoywriting.WritingReview.MyWritingFragment;
import com.alnevia.enjoywriting.WritingReview.WritingLobbyFragment;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.BaseActivity;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.ToolbarAction.MsgActionProvider;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.contact.ContactActivity;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.logon.PersonInfoActivity;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.alnevia.enjoywriting.update.UpdateManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> titles;
    /**
     * Filled in initView; the same list is walked in onDestroy to unregister each fragment from
     * EventBus.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private SimpleDraweeView mUserIcon;
    private LinearLayout mNavMyFav;
    private LinearLayout mNavMyQuestion;
    private LinearLayout mNavMyScore;
    private LinearLayout mNavContact;
    private LinearLayout mLogout;


    private MsgActionProvider msgActionProvider;


    /**
     * Returning false keeps the tapped menu item from being shown as selected; the listener only
     * closes the drawer.
     */
    private NavigationView.OnNavigationItemSelectedListener naviListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            mDrawerLayout.closeDrawer(mNavigationView);
            return false;
        }
    };

    public static void actionStart(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows this to be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "mainActivity start.");
        // Fresco must be initialized before setContentView, because the layout holds
        // SimpleDraweeView widgets that need it during inflation.
        Fresco.initialize(this);
        Log.d("MainActivity", "fresco init done.");
        setContentView(R.layout.activity_main);

        UpdateManager appUpdateManager = new UpdateManager(this);
        appUpdateManager.checkUpdateInfo();

        initView();

        // Registers onEvent so that EventMsg logon events reach this activity; onDestroy undoes
        // this.
        EventBus.getDefault().register(this);
        // PersonInfoActivity sends this broadcast after the logged-in user is updated.
        IntentFilter filter = new IntentFilter("com.alnevia.enjoywriting.logon.BROADCAST");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if(Build.VERSION.SDK_INT >= 33){
            registerReceiver(userUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(userUpdateReceiver, filter);
        }
    }

    /**
     * Reacts to the broadcast the same way as an EventBus logon event, by refreshing the drawer
     * header.
     */
    private final BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLogonEvent();
        }
    };

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setHomeAsUpIndicator(R.drawable.home_icon_normal);
        // Shows the home icon as the up button; onOptionsItemSelected turns a tap on it into
        // opening the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("轻松作文");

        mNavigationView.setNavigationItemSelectedListener(naviListener);

        titles = new ArrayList<String>();
        titles.add("轻松课堂");
        titles.add("作文大厅");
        titles.add("我的作文");
        // Tab order must match the order of fragments added below: index 0 is the class fragment,
        // 1 the lobby, 2 the user's own writings.
        for(String title : titles){
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }

        EnjoyClassFragment ef = new EnjoyClassFragment();
        WritingLobbyFragment wf = new WritingLobbyFragment();
        MyWritingFragment mw = new MyWritingFragment();
        // greenrobot EventBus throws if a registered class has no @Subscribe method, so each of
        // these fragments must declare one; onDestroy unregisters them.
        EventBus bus = EventBus.getDefault();
        bus.register(ef);
        bus.register(wf);
        bus.register(mw);
        fragments.add(ef);
        fragments.add(wf);
        fragments.add(mw);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),fragments,titles);

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);

        mUserIcon = (SimpleDraweeView)mNavigationView.findViewById(R.id.user_icon);
        TextView usernameText = (TextView)this.findViewById(R.id.text_username);
        User user = getLoginUser();
        if(user != null){
            String remoteUrl = user.getIconUrl();
            if(remoteUrl != null && ! "".equals(remoteUrl)){
                mUserIcon.setImageURI(Uri.parse(remoteUrl));
            }else if(user.getSex() == 1){
                mUserIcon.setImageResource(R.drawable.boy);
            }else if(user.getSex() == 0){
                mUserIcon.setImageResource(R.drawable.girl);
            }else{
                mUserIcon.setImageURI(Uri.parse("res://enjoywriting/" + R.drawable.default_avatar));
            }
            usernameText.setText(user.getNickname());
        }else{
            mUserIcon.setImageURI(Uri.parse("res://enjoywriting/" + R.drawable.default_avatar));
        }
        // Every clickable header and drawer view gets its own listener instance, and each one
        // dispatches on the clicked view's id.
        usernameText.setOnClickListener(new NavOnClickListerner());
        mUserIcon.setOnClickListener(new NavOnClickListerner());

        mNavMyFav = (LinearLayout)mNavigationView.findViewById(R.id.my_fav);
        mNavMyFav.setOnClickListener(new NavOnClickListerner());
        mNavMyQuestion = (LinearLayout)mNavigationView.findViewById(R.id.my_question);
        mNavMyQuestion.setOnClickListener(new NavOnClickListerner());
        mNavMyScore = (LinearLayout)mNavigationView.findViewById(R.id.my_point);
        mNavMyScore.setOnClickListener(new NavOnClickListerner());
        mNavContact = (LinearLayout)mNavigationView.findViewById(R.id.contact_us);
        mNavContact.setOnClickListener(new NavOnClickListerner());
        mLogout = (LinearLayout)mNavigationView.findViewById(R.id.logout);
        mLogout.setOnClickListener(new NavOnClickListerner());
    }
    /**
     * Only TYPE_LOGON events are handled; events of any other type are ignored.
     */
    @Subscribe
    public void onEvent(EventMsg eventMsg){
        // 2: 登录事件
        if(eventMsg.type == EventMsg.TYPE_LOGON) {
            handleLogonEvent();
        }
    }
    /**
     * If no user is stored, the header is left unchanged. Unlike initView, any sex other than 1
     * here shows the girl image rather than the default avatar.
     */
    private void handleLogonEvent(){
        User user = getLoginUser();
        if(user != null){
            String remoteUrl = user.getIconUrl();
            if(remoteUrl != null && ! "".equals(remoteUrl)){
                mUserIcon.setImageURI(Uri.parse(remoteUrl));
            }else if(user.getSex() == 1){
                mUserIcon.setImageResource(R.drawable.boy);
            }else{
                mUserIcon.setImageResource(R.drawable.girl);
            }
            TextView usernameText = (TextView)this.findViewById(R.id.text_username);
            usernameText.setText(user.getNickname());
        }
    }

    /**
     * The result of LogonActivity, started with request code 1, is not read here; the header
     * refresh comes through onEvent and userUpdateReceiver.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.item_message);
        // msgActionProvider is set only here, once the menu exists; successHandle in
        // MsgRetrieveTask reads it to show new messages.
        msgActionProvider=(MsgActionProvider)MenuItemCompat.getActionProvider(item);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home button opens the drawer from the start edge, and the call still falls
            // through to the superclass.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and initView: the receiver, this activity and
        // every fragment in the fragments list.
        unregisterReceiver(userUpdateReceiver);
        EventBus bus = EventBus.getDefault();
        bus.unregister(this);
        for (Fragment fragment : fragments) {
            bus.unregister(fragment);
        }
        super.onDestroy();
    }

    public void downloadNewSplash() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    @Override
    public void onResume(){
        super.onResume();
        User user = getLoginUser();
        if(user != null)
            new MsgRetrieveTask(this).execute(0);
    }

    /**
     * Runs on the BaseAsyncTask background path and returns the number of notifications fetched
     * for the logged-in user.
     */
    public class MsgRetrieveTask extends BaseAsyncTask<Integer,Integer,Integer> {

        public MsgRetrieveTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackgroundCall(Integer... integers) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // getLoginUser is read again on the background thread; onResume starts the task only
            // when it returned a user.
            List<Notification> list = idp.getMessagesByReciever(getLoginUser().getUserId(), false);
            Log.d("MsgRetrieveTask","Get msg count "+list.size());
            int msgCount = list.size();
            // With, say, 3 notifications: all 3 are saved locally, their 3 mids are sent to
            // markMessagesAsRead, and 3 is returned. With 0, nothing is saved and no mark call is
            // made.
            if(msgCount > 0){
                DataSupport.saveAll(list);
                List<Integer> mids = new ArrayList<Integer>();
                for(Notification m:list) mids.add(m.getMid());
                idp.markMessagesAsRead(mids);
                Log.d("MsgRetrieveTask","mark as read.");
            }
            return msgCount;
        }

        @Override
        protected void successHandle(Integer integer) {
            // A positive count lights the message icon; a count of 0 leaves its current state
            // untouched instead of turning it off.
            if(integer > 0)
                msgActionProvider.setIconStatus(true);
        }
    }


    /**
     * Contact and logout work in any state; every other view first requires a stored user with a
     * non-empty name.
     */
    class NavOnClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.contact_us:
                    Intent intentContact=new Intent(MainActivity.this,ContactActivity.class);
                    startActivity(intentContact);
                    break;
                case R.id.logout:
                    // Confirming dismisses the dialog and calls appExit, which deletes all local
                    // data before finishing the tracked activities; cancelling only closes the
                    // dialog.
                    AlertUtil.showConfirm(MainActivity.this,"确定要退出吗？","退出","取消",new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            mAppContext.appExit();
                        }
                    },null);
                    break;
                default:
                    User user = getLoginUser();
                    // A null user, a null name or an empty name all count as logged out and open
                    // LogonActivity with request code 1.
                    if(user == null || user.getName() == null || "".equals(user.getName())){
                        //未登录状态，先登录
                        Intent intent = new Intent(MainActivity.this,LogonActivity.class);
                        startActivityForResult(intent,1);
                    }else{
                        //已登录状态
                        switch (v.getId()){
                            case R.id.text_username:
                                Intent intentText = new Intent(MainActivity.this, PersonInfoActivity.class);
                                startActivity(intentText);
                                break;
                            case R.id.my_fav:
                                Intent intentFav = new Intent(MainActivity.this, CollectionActivity.class);
                                startActivity(intentFav);
                                break;
                            case R.id.my_question:
                                MessageNewActivity.actionStart(MainActivity.this);
                                break;
                            case R.id.my_point:
                                Intent intentPoint = new Intent(MainActivity.this,MyPointActivity.class);
                                startActivity(intentPoint);
                                break;
                            default:

                        }
                    }
                    break;
            }
        }
    }

}
