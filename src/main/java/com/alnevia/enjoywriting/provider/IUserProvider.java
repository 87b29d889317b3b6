package com.alnevia.enjoywriting.provider;

import android.util.Pair;

import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.http.ExecuteException;

import java.util.List;

/**
 * User account operations, obtained through ProviderFactory.createUserProvider. updateUser takes
 * field/value pairs, for example ("icon", url) as sent by the avatar cut screen.
 */
public interface IUserProvider {
    /**
     * 登录
     * @param username
     * @param password
     * @return
     */
    User logon(String username, String password) throws ExecuteException;

    /**
     * 注册
     * @param user
     * @return
     * @throws ExecuteException
     */
    User register(User user) throws ExecuteException;

    /**
     * 修改用户
     * @param user  用户
     * @param items 修改信息
     */
    User updateUser(User user, List<Pair<String, String>> items) throws ExecuteException;

    /**
     * 获取联系人id
     */
    long getEWContactor() throws ExecuteException;
}
