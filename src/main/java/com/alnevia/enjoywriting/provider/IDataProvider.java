package com.alnevia.enjoywriting.provider;

import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.StorageConfig;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.VersionInfo;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

/**
 * Backend data operations, obtained through ProviderFactory.createDataProvider, which returns
 * either the real or the mock implementation. Failures of any call surface as ExecuteException, so
 * callers must handle it even for simple actions.
 */
public interface IDataProvider {
    /**
     * 获取存储路径
     * @return
     */
    List<StorageConfig> getStoragePrefixs() throws ExecuteException;

    /**
     * 拉取评论信息(作文评改)
     * @param id           评改id
     * @param index          页索引
     * @param pageNum        每页条目数
     * @return
     */
    List<Comment> getWritingReviewCommentList(long id, int index, int pageNum) throws ExecuteException;

    /**
     * 拉取评论信息(课堂知识)
     * @param id           课堂知识id
     * @param index          页索引
     * @param pageNum        每页条目数
     * @return
     */
    List<Comment> getClassKnowledgeCommentList(long id, int index, int pageNum) throws ExecuteException;

    /**
     * 删除评论(作文评改)
     * @param commentId     评论id
     */
    void commentDelFromWR(long commentId) throws ExecuteException;

    /**
     * 删除评论(课堂知识)
     * @param commentId     评论id
     */
    void commentDelFromCK(long commentId) throws ExecuteException;

    /**
     * 添加评论(作文评改)
     * @param id       作文评改id
     * @param userId        用户id
     * @param comment       评论内容
     * @return
     */
    int commentAddToWR(long id, long userId, String comment) throws ExecuteException;

    /**
     * 添加评论(课堂知识)
     * @param id       课堂知识id
     * @param userId        用户id
     * @param comment       评论内容
     * @return
     */
    int commentAddToCK(long id, long userId, String comment) throws ExecuteException;

    /**
     * 收藏课堂知识
     * @param id       课堂知识id
     * @param userId        用户id
     */
    void collectCK(long id, long userId) throws ExecuteException;

    /**
     * 收藏作文评改
     * @param id       作文评改id
     * @param userId        用户id
     */
    void collectWR(long id, long userId) throws ExecuteException;

    /**
     * 取消收藏课堂知识
     * @param id       课堂知识id
     * @param userId        用户id
     */
    void collectCancelCK(long id, long userId) throws ExecuteException;

    /**
     * 取消收藏作文评改
     * @param id       作文评改id
     * @param userId        用户id
     */
    void collectCancelWR(long id, long userId) throws ExecuteException;


    /**
     * 点赞课堂知识
     * @param id       课堂知识id
     * @param userId        用户id
     */
    void praiseCK(long id, long userId) throws ExecuteException;

    /**
     * 点赞作文评改
     * @param id       作文评改id
     * @param userId        用户id
     */
    void praiseWR(long id, long userId) throws ExecuteException;

    /**
     * 取消点赞课堂知识
     * @param id       课堂知识id
     * @param userId        用户id
     */
    void praiseCancelCK(long id, long userId) throws ExecuteException;

    /**
     * 取消点赞作文评改
     * @param id       作文评改id
     * @param userId        用户id
     */
    void praiseCancelWR(long id, long userId) throws ExecuteException;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取作文评改列表
     * @param status         状态
     * @param startIndex     起始索引
     * @param num            返回数量
     * @return
     */
    List<WritingReview> getWritingReviewList(int status, int startIndex, int num) throws ExecuteException;

    /**
     * 获取作文评改
     * @param id     作文评改id
     * @return
     */
    WritingReview getWritingReviewById(long id) throws ExecuteException;

    /**
     * 获取作文评改列表
     * @param userId         用户id
     * @param index          =0 审核 =1 发出 =2 收藏
     * @param pageNum        每页条目数
     * @param title          作文标题，查重时用 如果为null表示获取自己提交的作文评改列表
     * @return
     */
    List<WritingReview> getWritingReviewListByUser(long userId, int index, int pageNum, String title) throws ExecuteException;

//////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取课堂知识列表
     * @param startIndex     起始索引
     * @param num            返回数量
     * @return
     */
    List<ClassKnowledge> getClassKnowledgeList(int startIndex, int num) throws ExecuteException;

    /**
     * 获取用户收藏课堂知识列表
     * @param userId        用户ID
     * @param startIndex     起始索引
     * @param num            返回数量
     * @return
     */
    List<ClassKnowledge> getUserCollectClassKnowledgeList(long userId, int startIndex, int num) throws ExecuteException;

    /**
     * 获取用户收藏作文评改列表
     * @param userId        用户ID
     * @param startIndex     起始索引
     * @param num            返回数量
     * @return
     */
    List<WritingReview> getUserCollectWritingReviewList(long userId, int startIndex, int num) throws ExecuteException;

    /**
     * 获取课堂知识
     * @param id     课堂知识id
     * @return
     */
    ClassKnowledge getClassKnowledgeById(long id) throws ExecuteException;

    /**
     * 提交作文评改
     * @param wr             提交的作文评改
     * @param user           发送方
     * @param keys           上传文件的key
     * @param attchmentType  附件类型
     */
    void submitComposition(WritingReview wr, User user, String keys, String attchmentType) throws ExecuteException;

    /**
     * 删除作文评改
     * @param id             作文评改id
     */
    void deleteComposition(long id) throws ExecuteException;

    /**
     * 向用户发送消息
     * @param msg             消息
     */
    void sendMessage(Notification msg) throws ExecuteException;

    /**
     * 修改用户积分
     * @param user  用户
     * @param offset 积分变化值
     * @param comment 变更说明
     */
    void modifyUserPoint(User user, long offset, String comment) throws ExecuteException;

    /**
     * 获取用户最新消息
     * @param userId  用户id
     * @param isRead  true：已读 false：未读 null：全部
     */
    List<Notification> getMessagesByReciever(long userId, Boolean isRead) throws ExecuteException;

    /**
     * 标记已读消息
     * @param ids     消息id列表
     */
    void markMessagesAsRead(List<Integer> ids) throws ExecuteException;

    /**
     * 删除消息
     * @param id  消息id
     */
    void delMessage(long id) throws ExecuteException;
    ///////////////////////////////////////////////////////////////////
    /**
     * 拉取最新版本信息
     */
    VersionInfo getLatestVersion() throws ExecuteException;

    /**
     * 创建七牛上传token
     */
    String createUploadToken(String bucket, String key) throws ExecuteException;
}
