/*
 * Answers IDataProvider calls from data built in memory, with no network. List methods build
 * pageNum items from a template and number them 0 to pageNum-1, and most calls sleep one second
 * before answering. Comments live in one static list, seeded at class load; both comment list
 * methods copy it, commentAdd appends to it and commentDel removes from it, so its contents
 * persist across calls. Most write operations do nothing or only log.
 */
package com.alnevia.enjoywriting.provider.mock;

import android.os.SystemClock;
import android.util.Log;

import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.StorageConfig;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.VersionInfo;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 数据接口实现 - Mock实现，用于测试
 */
public class DataProviderMockImpl implements IDataProvider {
    /**
     * Eager singleton; the private constructor limits access to getInstance.
     */
    private static DataProviderMockImpl dp = new DataProviderMockImpl();
    /**
     * Shared by every call in the process, so comments added or removed stay visible to later list
     * calls.
     */
    private static List<Comment> comments = new ArrayList<Comment>();

    static {
        // Runs once at class load, so the list already holds two comments before any method is
        // called.
        Comment c1 = new Comment();
        c1.setId(1L);
        c1.setContent("OK!");
        c1.setTime(new Date());
        c1.setUsername("小雨");
        comments.add(c1);

        Comment c2 = new Comment();
        c2.setId(2L);
        c2.setContent("Good!");
        c2.setTime(new Date());
        c2.setUsername("大雨");
        comments.add(c2);
    }

    public static DataProviderMockImpl getInstance() {
        return dp;
    }

    private DataProviderMockImpl(){}

    @Override
    public List<StorageConfig> getStoragePrefixs() throws ExecuteException {
        HashMap<String, String> prefixs = new HashMap<String, String>();
        prefixs.put("writingreview", "http://writingreview.cdn.example");
        prefixs.put("darenapp", "http://darenapp.cdn.example");
        return null;
    }

    /**
     * Builds a new item on every call, stamped with the current date; callers then overwrite the
     * id and, where needed, the status, title or type.
     */
    private WritingReview createWritingReview(){
        WritingReview item = new WritingReview();
        item.setTitle("我最喜欢的一棵树");
        item.setAuthorName("王小华");
        item.setGrade(3);
        item.setPraiseNum(23);
        item.setReviewDate(new Date());
        item.setSendUsername("晨光初照");
        item.setReviewerName("李明");
        item.setSendDate(new Date());
        item.setStatus(WritingReview.Status.DONE);
        item.setType(1);
        item.setUrl("http://www.baidu.com");
        return item;
    }

    @Override
    public List<Comment> getWritingReviewCommentList(long id, int index, int pageNum) throws ExecuteException {
        // SystemClock.sleep blocks the calling thread for 1000 ms, so these methods belong on a
        // background thread.
        SystemClock.sleep(1000);
        // Returns a new list so callers adding or removing entries leave the shared list alone;
        // the Comment objects themselves are shared.
        List<Comment> comments2 = new ArrayList<Comment>();
        comments2.addAll(comments);
        return comments2;
    }

    @Override
    public List<Comment> getClassKnowledgeCommentList(long id, int index, int pageNum) throws ExecuteException {
        SystemClock.sleep(1000);
        List<Comment> comments2 = new ArrayList<Comment>();
        comments2.addAll(comments);
        return comments2;
    }

    private ClassKnowledge createClassKnowledge(){
        ClassKnowledge ck = new ClassKnowledge();
        ck.setTitle("轻松点评——九寨沟游记");
        ck.setPraiseNum(20);
        ck.setAuthorName("李明");
        ck.setCkid(2L);
        ck.setType(3);
        ck.setDate(new Date());
        ck.setCoverUrl("http://image17-c.poco.cn/mypoco/myphoto/20150921/19/17826521720150921190454083.jpg?700x386_120");
        ck.setSummary("目前在测试许可证共享管理系统中发现了一些问题，需要各位对用户环境产品功能进行明确!");
        ck.setUrl("http://wap.baidu.com");
        return ck;
    }

    @Override
    public List<WritingReview> getWritingReviewList(int status, int index, int pageNum) throws ExecuteException {
        SystemClock.sleep(1000);
        List<WritingReview> items = new ArrayList<>();
        for(int i = 0; i < pageNum; i++){
            WritingReview item = createWritingReview();
            item.setWrid(i);
            item.setStatus(WritingReview.Status.DONE);
            items.add(item);
        }
        return items;
    }

    @Override
    public WritingReview getWritingReviewById(long id) throws ExecuteException {
        WritingReview item = createWritingReview();
        // The requested id is ignored; the item always has id 1.
        item.setWrid(1L);
        return item;
    }

    @Override
    public List<WritingReview> getWritingReviewListByUser(long userId, int index, int pageNum, String title) throws ExecuteException {
        SystemClock.sleep(1000);
        List<WritingReview> items = new ArrayList<>();
        for(int i = 0; i < pageNum; i++){
            WritingReview item = createWritingReview();
            item.setUrl("http://writingreview.stor.example/writing_review%2F%E4%B8%AD%E5%9B%BD%E5%BC%8F%20_--asdf%E7%9A%84.html");
            item.setTitle("美丽的秋天");
            item.setWrid(i);
            item.setType(3);
            // The first two items are PENDING and the rest DONE, so pageNum 5 gives ids 0 and 1
            // pending and ids 2 to 4 done.
            if(i < 2){
                item.setStatus(WritingReview.Status.PENDING);
            }
            else{
                item.setStatus(WritingReview.Status.DONE);
            }
           items.add(item);
        }
        return items;
    }

    @Override
    public List<ClassKnowledge> getClassKnowledgeList(int index, int pageNum) throws ExecuteException {
        SystemClock.sleep(1000);
        List<ClassKnowledge> items = new ArrayList<>();
        for(int i = 0; i < pageNum; i++){
            ClassKnowledge item = createClassKnowledge();
            // Replaces the template's ckid 2 with the loop index.
            item.setCkid(i);
            items.add(item);
        }
        return items;
    }

    @Override
    public List<ClassKnowledge> getUserCollectClassKnowledgeList(long userId, int index, int pageNum) throws ExecuteException {
        SystemClock.sleep(1000);
        List<ClassKnowledge> items = new ArrayList<>();
        for(int i = 0; i < pageNum; i++){
            ClassKnowledge item = createClassKnowledge();
            item.setCkid(i);
            items.add(item);
        }
        return items;
    }

    @Override
    public List<WritingReview> getUserCollectWritingReviewList(long userId, int index, int pageNum) throws ExecuteException {
        // Passing a null title makes the collected list identical to the user's own list.
        return getWritingReviewListByUser(userId, index, pageNum, null);
    }

    @Override
    public ClassKnowledge getClassKnowledgeById(long id) throws ExecuteException {
        SystemClock.sleep(1000);
        return createClassKnowledge();
    }

    /**
     * Every call adds a comment with id 11 and returns 11, so repeated calls leave several
     * comments sharing that id.
     */
    public int commentAdd(long itemId, long userId, String comment) throws ExecuteException {
        Comment c2 = new Comment();
        c2.setId(11L);
        c2.setContent(comment);
        c2.setTime(new Date());
        c2.setUsername("发哥");
        comments.add(c2);

        SystemClock.sleep(1000);
        return 11;
    }

    /**
     * Removes only the first comment whose id matches, and nothing when none does; the break is
     * required because continuing a for-each loop after remove would throw
     * ConcurrentModificationException.
     */
    public void commentDel(long commentId, long itemId, long userId) throws ExecuteException {
        SystemClock.sleep(1000);
        for(Comment c : comments){
            if(c.getId() == commentId){
                comments.remove(c);
                break;
            }
        }
    }

    /**
     * Collect and praise calls here only write a debug log line with the user and item ids.
     */
    public void collect(long itemId, long userId) throws ExecuteException {
        Log.d("API TEST", "user id " + userId +" collect item " + itemId);
    }

    public void collectCancel(long itemId, long userId) throws ExecuteException {
        Log.d("API TEST", "user id " + userId +" uncollect item " + itemId);
    }

    public void praise(long itemId, long userId) throws ExecuteException {
        Log.d("API TEST", "user id " + userId + " praise item " + itemId);
    }

    public void praiseCancel(long itemId, long userId) throws ExecuteException {
        Log.d("API TEST", "user id " + userId +" unpraise item " + itemId);
    }

    /**
     * Returns the same fixed user whatever username is given.
     */
    public User getUserInfo(String username) throws ExecuteException {
        User user = new User();

        user.setUserId(1L);
        user.setEmail("user@mail.example");
        user.setIconUrl("");
        user.setName("");
        user.setQq("222222222");
        user.setSex(0);

        List<Long> collects = new ArrayList<Long>();
        collects.add(new Long(1));

        List<Long> praises = new ArrayList<Long>();
        praises.add(new Long(1));

        return user;
    }

    /**
     * Each notification has sender and receiver 1 and status false.
     */
    private Notification createMessage(String user){
        Notification notification = new Notification();
        notification.setContent("作文《xxxxxxxx》评改完毕。");
        notification.setReceiver(new Long(1));
        notification.setSender(new Long(1));
        notification.setStatus(false);
        return notification;
    }

    @Override
    public void submitComposition(WritingReview wr, User user, String keys, String attchmentType) throws ExecuteException {

    }

    @Override
    public void deleteComposition(long id) throws ExecuteException {

    }

    @Override
    public void sendMessage(Notification msg) throws ExecuteException {

    }

    @Override
    public void modifyUserPoint(User user, long offset, String comment) throws ExecuteException {

    }

    @Override
    public List<Notification> getMessagesByReciever(long userId, Boolean isRead) throws ExecuteException {
        SystemClock.sleep(1000);
        List<Notification> notifications = new ArrayList<Notification>();
        // Always returns five identical notifications, whatever userId and isRead are.
        for(int i=0; i < 5; i++){
            notifications.add(createMessage("111"));
        }
        return notifications;
    }

    @Override
    public void markMessagesAsRead(List<Integer> ids) throws ExecuteException {

    }

    @Override
    public void delMessage(long id) throws ExecuteException {

    }

    @Override
    public VersionInfo getLatestVersion() throws ExecuteException {
        // Fixed version data with version code 2 and forced-update code 1.
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setForceUpCode(1);
        versionInfo.setVersionName("1.0.1");
        versionInfo.setVersionCode(2);
        versionInfo.setUrl("http://darenapp.cdn.example/enjoywriting%2Frelease%2Fandroid%2FEnjoyWriting.apk");
        versionInfo.setDesp("");
        return versionInfo;
    }

    @Override
    public int commentAddToCK(long itemId, long userId, String comment) throws ExecuteException {
        // Returns 0 without touching the shared comments list, unlike commentAdd.
        return 0;
    }

    @Override
    public int commentAddToWR(long itemId, long userId, String comment) throws ExecuteException {
        return 0;
    }

    @Override
    public void commentDelFromCK(long commentId) throws ExecuteException {

    }

    @Override
    public void commentDelFromWR(long commentId) throws ExecuteException {

    }

    @Override
    public void collectCK(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void collectWR(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void collectCancelCK(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void collectCancelWR(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void praiseCK(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void praiseWR(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void praiseCancelCK(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public void praiseCancelWR(long itemId, long userId) throws ExecuteException {

    }

    @Override
    public String createUploadToken(String bucket, String key) throws ExecuteException {
        return null;
    }
}
