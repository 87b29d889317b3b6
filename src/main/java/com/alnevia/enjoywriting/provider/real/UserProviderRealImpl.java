/*
 * Handles account calls against the server: logging on, registering, patching a user's profile and
 * reading one user id from a contact endpoint. Each call builds a JSON body or parameter pairs,
 * sends it through HttpUtils and parses the reply with a Gson handler, and JSON build errors are
 * rewrapped as ExecuteException. A successful logon stores the credentials in HttpUtils' static
 * USERNAME and PASSWORD fields. One eagerly created instance is shared through getInstance.
 */
package com.alnevia.enjoywriting.provider.real;

import android.util.Log;
import android.util.Pair;

import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.common.http.GsonKeyResponseHandler;
import com.alnevia.enjoywriting.common.http.GsonObjResponseHandler;
import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.provider.IUserProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProviderRealImpl implements IUserProvider {
    private static UserProviderRealImpl up = new UserProviderRealImpl();
    public static UserProviderRealImpl getInstance() {
        return up;
    }
    private UserProviderRealImpl(){}

    @Override public User logon(String username, String password) throws ExecuteException {
        String path = "/login/api/login";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        User user = HttpUtils.doPost(path, jsonObject.toString(),
                new GsonObjResponseHandler<User>(User.class));
        Log.d("logon", "logon user id:"+user.getUserId()+" name:"+user.getName());
        // These assignments run only after the post returns and parses, so a failed logon leaves
        // the previously stored credentials in place.
        HttpUtils.USERNAME = username;
        HttpUtils.PASSWORD = password;
        return user;
    }

    @Override public User register(User user) throws ExecuteException {
        String path = "/profiles/api/register";
        JSONObject jsonObject = new JSONObject();
        try {
            // The username is taken from the User's name field. The optional fields below are
            // added only when non-null and non-empty, while sex is always sent.
            jsonObject.put("username", user.getName());
            jsonObject.put("password", user.getPassword());

            String email = user.getEmail();
            if ( email != null && email.length() != 0) {
                jsonObject.put("email", email);
            }

            String nickname = user.getNickname();
            if (nickname != null && nickname.length() != 0) {
                jsonObject.put("nickname", nickname);
            }

            String phone = user.getPhone();
            if (phone != null && phone.length() != 0) {
                jsonObject.put("phone", phone);
            }

            String qq = user.getQq();
            if (qq != null && qq.length() != 0) {
                jsonObject.put("qq", qq);
            }

            jsonObject.put("sex", user.getSex());

            String icon = user.getIconUrl();
            if (icon!=null && icon.length() != 0) {
                jsonObject.put("icon", icon);
            }
        } catch (JSONException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
        return HttpUtils.doPost(path, jsonObject.toString(),
                new GsonObjResponseHandler<User>(User.class));
    }

    @Override public User updateUser(User user, List<Pair<String,String>> items) throws  ExecuteException {
        String path = "/profiles/api/users/" + user.getUserId()  + "/";
        // The items pairs are sent as the PATCH content, and the reply is parsed into the updated
        // User.
        return HttpUtils.doPatch(path, items, new GsonObjResponseHandler<User>(User.class));
    }

    @Override
    public long getEWContactor() throws ExecuteException {
        String path = "/profiles/api/contacter/";
        // The user_id field of the reply is read as a string and parsed to a long; a non-numeric
        // value throws NumberFormatException.
        String uid = HttpUtils.doGet(path, new GsonKeyResponseHandler("user_id"));
        return Long.parseLong(uid);
    }
}
