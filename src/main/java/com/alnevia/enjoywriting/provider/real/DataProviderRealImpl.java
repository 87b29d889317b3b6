/*
 * Serves the app's data requests other than account calls. Each method builds a REST path and,
 * where needed, a JSON body or parameter pairs, then hands them to HttpUtils with a Gson or
 * integer response handler. Paged list calls clamp the page to at least 1 and replace a null
 * result with an empty list, so callers can iterate without a null check. Adding a comment,
 * deleting a composition or submitting one then refetches the user's credits from the server and
 * saves them into the locally stored User row through LitePal. One eagerly built instance is
 * shared through getInstance.
 */
package com.alnevia.enjoywriting.provider.real;

import android.net.Uri;
import android.util.Pair;

import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.StorageConfig;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.VersionInfo;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.common.http.GsonKeyResponseHandler;
import com.alnevia.enjoywriting.common.http.GsonListResponseHandler;
import com.alnevia.enjoywriting.common.http.GsonObjResponseHandler;
import com.alnevia.enjoywriting.common.http.GsonPageListResponseHandler;
import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.common.http.IntegerResponseHandler;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DataProviderRealImpl implements IDataProvider {
    /**
     * Created eagerly when the class loads; the private constructor below keeps it the only
     * instance.
     */
    private static DataProviderRealImpl dp = new DataProviderRealImpl();

    public static DataProviderRealImpl getInstance() {
        return dp;
    }
    private DataProviderRealImpl() {
    }

    @Override
    public List<StorageConfig> getStoragePrefixs() throws ExecuteException {
        // The list handler's result is returned as is; unlike the paged calls, a null here is not
        // replaced with an empty list.
        String path = "/files/api/bucketdomains/";
        return HttpUtils.doGet(path,
                new GsonListResponseHandler<>(new TypeToken<List<StorageConfig>>(){}.getType()));
    }

    @Override
    public List<WritingReview> getWritingReviewList(int status, int page, int pageSize) throws ExecuteException{
        // A page of 0 or below is sent as page=1. For example, page -3 with pageSize 20 gives
        // ?page=1&page_size=20&status=... pageSize and status are passed through unchecked.
        String path = "/compositions/api/compositions/?page=" + (page <= 0 ? 1 : page) + "&page_size=" + pageSize
                + "&status=" + status;

        List<WritingReview> res = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<WritingReview>>(){}.getType()));
        // A null from the page handler becomes an empty list, so callers never receive null.
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public WritingReview getWritingReviewById(long id) throws ExecuteException {
        // The trailing slash is part of the path, and the reply is parsed straight into one
        // WritingReview.
        String path = "/compositions/api/compositions/" + id + "/";
        return HttpUtils.doGet(path,
                    new GsonObjResponseHandler<>(WritingReview.class));
    }

    @Override
    public List<Comment> getWritingReviewCommentList(long id, int page, int pageSize) throws ExecuteException{
        // Uses the same page clamping as the composition list; comments are filtered by
        // composition_id.
        String path = "/compositions/api/comments/?page=" + (page <= 0 ? 1 : page) + "&page_size=" + pageSize
                + "&composition_id=" + id;

        List<Comment> results = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<Comment>>(){}.getType()));
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    @Override
    public List<WritingReview> getWritingReviewListByUser(long userId, int page, int pageSize, String title) throws ExecuteException {
        String path = "/compositions/api/compositions/?page=" + (page <= 0 ? 1 : page) + "&page_size=" + pageSize
                + "&create_user=" + userId;
        // A null title adds no filter. A given title is percent-encoded with Uri.encode, so spaces
        // or ampersands cannot break the query; for example, "my day" becomes my%20day.
        if (title != null) {
            path += ("&title=" + Uri.encode(title));
        }

        List<WritingReview> res = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<WritingReview>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public void deleteComposition(long id) throws ExecuteException {
        String path = "/compositions/api/compositions/" + id  + "/";
        // If the delete throws ExecuteException, the credits refresh below is skipped.
        HttpUtils.doDelete(path, null, new IntegerResponseHandler());
        // Uses the no-argument overload, which treats the first locally stored User row as the
        // current user.
        updateUserPoint();
    }

    @Override
    public List<ClassKnowledge> getClassKnowledgeList(int page, int pageSize) throws ExecuteException {
        String path = "/articles/api/articles/?page=" + (page <= 0 ? 1 : page)
                + "&page_size=" + pageSize;

        List<ClassKnowledge> res = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<ClassKnowledge>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public ClassKnowledge getClassKnowledgeById(long id) throws ExecuteException {
        String path = "/articles/api/articles/" + id + "/";
        return HttpUtils.doGet(path, new GsonObjResponseHandler<>(ClassKnowledge.class));
    }

    @Override
    public List<Comment> getClassKnowledgeCommentList(long id, int page, int pageSize) throws ExecuteException {
        // The article id goes into the query string as article_id and is also passed to doGet as a
        // parameter pair.
        String path = "/articles/api/comments/?page=" + (page <= 0 ? 1 : page) + "&page_size=" + pageSize
                + "&article_id=" + id;
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("article_id", Long.toString(id)));
        List<Comment> res = HttpUtils.doGet(path, params,
                new GsonPageListResponseHandler<>(new TypeToken<List<Comment>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public int commentAddToCK(long itemId, long userId, String comment) throws ExecuteException {
        String path = "/articles/api/comments/";
        // The body names the article, the commenting user and the text. A JSONException while
        // building it is rewrapped as ExecuteException, so callers handle one exception type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("article", itemId);
            jsonObject.put("create_user", userId);
            jsonObject.put("comment", comment);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        // The handler's integer is kept and returned only after the credits refresh also succeeds.
        int res = HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
        updateUserPoint();
        return res;
    }

    @Override
    public int commentAddToWR(long itemId, long userId, String comment) throws ExecuteException {
        String path = "/compositions/api/comments/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("composition", itemId);
            jsonObject.put("create_user", userId);
            jsonObject.put("comment", comment);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        // After a successful post, the local credits are refreshed the same way as for article
        // comments.
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
        updateUserPoint();
        return 0;
    }

    @Override
    public void commentDelFromCK(long commentId) throws ExecuteException {
        // Deleting a comment does not refresh credits, unlike adding one.
        String path = "/articles/api/comments/" + commentId + "/";
        HttpUtils.doDelete(path, null, new IntegerResponseHandler());
    }

    @Override
    public void commentDelFromWR(long commentId) throws ExecuteException {
        String path = "/compositions/api/comments/" + commentId + "/";
        HttpUtils.doDelete(path, null, new IntegerResponseHandler());
    }

    @Override
    public void collectCK(long itemId, long userId) throws ExecuteException {
        // The favorite and like calls below post a JSON body holding only the item id and the user
        // id, and none of them touches credits.
        String path = "/articles/api/favorites/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("article", itemId);
            jsonObject.put("user", userId);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public void collectWR(long itemId, long userId) throws ExecuteException {
        String path = "/compositions/api/favorites/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("composition", itemId);
            jsonObject.put("user", userId);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public void collectCancelCK(long itemId, long userId) throws ExecuteException {
        // The id segment is fixed at 0; the article and user ids reach doDelete as parameter pairs
        // instead.
        String path = "/articles/api/favorites/0/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("article", Long.toString(itemId)));
        params.add(new Pair<String, String>("user", Long.toString(userId)));
        HttpUtils.doDelete(path, params, new IntegerResponseHandler());
    }

    @Override
    public void collectCancelWR(long itemId, long userId) throws ExecuteException {
        // Follows the same cancel pattern as for articles, keyed by composition and user.
        String path = "/compositions/api/favorites/0/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("composition", Long.toString(itemId)));
        params.add(new Pair<String, String>("user", Long.toString(userId)));
        HttpUtils.doDelete(path, params, new IntegerResponseHandler());
    }

    @Override
    public void praiseCK(long itemId, long userId) throws ExecuteException {
        String path = "/articles/api/articlelikes/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("article", itemId);
            jsonObject.put("user", userId);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public void praiseWR(long itemId, long userId) throws ExecuteException {
        String path = "/compositions/api/compositionlikes/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("composition", itemId);
            jsonObject.put("user", userId);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public void praiseCancelCK(long itemId, long userId) throws ExecuteException {
        // Cancelling a like mirrors cancelling a favorite: the fixed 0 segment, with article and
        // user sent as pairs.
        String path = "/articles/api/articlelikes/0/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("article", Long.toString(itemId)));
        params.add(new Pair<String, String>("user", Long.toString(userId)));
        HttpUtils.doDelete(path, params, new IntegerResponseHandler());
    }

    @Override
    public void praiseCancelWR(long itemId, long userId) throws ExecuteException {
        String path = "/compositions/api/compositionlikes/0/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("composition", Long.toString(itemId)));
        params.add(new Pair<String, String>("user", Long.toString(userId)));
        HttpUtils.doDelete(path, params, new IntegerResponseHandler());
    }

    @Override
    public List<Notification> getMessagesByReciever(long userId, Boolean isRead) throws ExecuteException {
        // A null isRead adds no status filter; true sends status=1 and false sends status=0. For
        // example, userId 7 with false gives ?receiver=7&status=0.
        String path = "/notifications/api/notifications/?receiver=" + userId;
        if (isRead != null) {
            path += ("&status=" + (isRead ? 1 : 0));
        }

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("receiver", Long.toString(userId)));
        List<Notification> res = HttpUtils.doGet(path, params,
                new GsonPageListResponseHandler<>(new TypeToken<List<Notification>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public void markMessagesAsRead(List<Integer> ids) throws ExecuteException {
        String path = "/notifications/api/changestatus/";

        JSONObject jsonObject = new JSONObject();
        try {
            // The ids become a JSON array under the ids key, so [3, 5] gives {"ids":[3,5]}, which
            // is sent as a PATCH.
            JSONArray jsonArray = new JSONArray(ids);
            jsonObject.put("ids", jsonArray);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }

        HttpUtils.doPatch(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public void delMessage(long id) throws ExecuteException {
        String path = "/notifications/api/notifications/" + id + "/";
        HttpUtils.doDelete(path, null, new IntegerResponseHandler());
    }

    @Override
    public void sendMessage(Notification msg) throws ExecuteException {
        String path = "/notifications/api/notifications/";
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the title, content, sender and receiver are copied from the Notification; a
            // JSONException is rewrapped as ExecuteException.
            jsonObject.put("title", msg.getTitle());
            jsonObject.put("content", msg.getContent());
            jsonObject.put("sender", msg.getSender());
            jsonObject.put("receiver", msg.getReceiver());
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
    }

    @Override
    public VersionInfo getLatestVersion() throws ExecuteException {
        // Always fetches the version record with id 1, at a path without a trailing slash.
        String path = "/versions/api/versions/1";
        return HttpUtils.doGet(path, new GsonObjResponseHandler<>(VersionInfo.class));
    }

    @Override
    public List<ClassKnowledge> getUserCollectClassKnowledgeList(long userId, int page, int pageSize) throws ExecuteException {
        // Filters the article list by favorite_user; page clamping and null handling match the
        // other list calls.
        String path = "/articles/api/articles/?page=" + (page <= 0 ? 1 : page)
                + "&page_size=" + pageSize + "&favorite_user=" + userId;

        List<ClassKnowledge> res = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<ClassKnowledge>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public List<WritingReview> getUserCollectWritingReviewList(long userId, int page, int pageSize) throws ExecuteException {
        String path = "/compositions/api/compositions/?page=" + (page <= 0 ? 1 : page)
                + "&page_size=" + pageSize + "&favorite_user=" + userId;

        List<WritingReview> res = HttpUtils.doGet(path,
                new GsonPageListResponseHandler<>(new TypeToken<List<WritingReview>>(){}.getType()));
        if (res == null) {
            res = new ArrayList<>();
        }
        return res;
    }

    @Override
    public String createUploadToken(String bucket, String key) throws ExecuteException {
        // The bucket goes into the path and the key into the query exactly as given. The token
        // field of the reply is returned as a string.
        String path = "/files/api/uploadtoken/" + bucket + "/?key=" + key;
        return HttpUtils.doGet(path, new GsonKeyResponseHandler("token"));
    }

    @Override
    public void submitComposition(WritingReview wr, User user, String keys, String attchmentType) throws ExecuteException {
        String path = "/compositions/api/compositions/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", wr.getStatus());
            jsonObject.put("type", wr.getType());
            jsonObject.put("grade", wr.getGrade());
            jsonObject.put("author", wr.getAuthorName());
            jsonObject.put("title", wr.getTitle());
            jsonObject.put("summary", wr.getTitle());
            jsonObject.put("create_user", user.getUserId());
            // attchmentType must be non-null, since equals is called on it. "document" puts keys
            // under docs and "image" under images; any other value sends no attachment field.
            if (attchmentType.equals("document")) {
                jsonObject.put("docs", keys);
            } else if (attchmentType.equals("image")) {
                jsonObject.put("images", keys);
            }
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
        // Refreshes credits for the user passed in rather than for the first stored row.
        updateUserPoint(user);
    }

    /**
     * Reads the credits field from the server as a string, parses it to a long and saves it into
     * the local User row found by its sqlite id, then returns the new total. A non-numeric value
     * throws NumberFormatException, which is not an ExecuteException.
     */
    public long updateUserPoint(User user) throws ExecuteException {
        String path = "/credits/api/user/" + user.getUserId() + "/";
        String pointStr = HttpUtils.doGet(path, new GsonKeyResponseHandler("credits"));
        long point = Long.parseLong(pointStr);
        User newUser = DataSupport.find(User.class, user.getSqliteId());
        newUser.setCredits(point);
        newUser.save();
        return point;
    }

    /**
     * Performs the same refresh as the overload above, but takes the user from the first User row
     * in the local database.
     */
    public long updateUserPoint() throws ExecuteException {
        User user = DataSupport.findFirst(User.class);
        String path = "/credits/api/user/" + user.getUserId() + "/";
        String pointStr = HttpUtils.doGet(path, new GsonKeyResponseHandler("credits"));
        long point = Long.parseLong(pointStr);
        User newUser = DataSupport.find(User.class, user.getSqliteId());
        newUser.setCredits(point);
        newUser.save();
        return point;
    }

    @Override
    public void modifyUserPoint(User user, long offset, String comment) throws ExecuteException {
        String path = "/credits/api/credits/";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", user.getUserId());
            jsonObject.put("credit", offset);
            jsonObject.put("comment", comment);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        // This runs only if the post succeeds. The local row then adds offset to its cached
        // credits instead of refetching, so 120 credits with offset -20 saves 100.
        HttpUtils.doPost(path, jsonObject.toString(), new IntegerResponseHandler());
        User newUser = DataSupport.find(User.class, user.getSqliteId());
        newUser.setCredits(newUser.getCredits() + offset);
        newUser.save();
    }
}
