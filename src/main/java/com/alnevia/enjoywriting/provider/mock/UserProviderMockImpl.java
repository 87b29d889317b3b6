/*
 * Answers IUserProvider calls with locally built users after a one-second sleep, as a singleton.
 * logon and register both build their result with getUserInfo, which fills fixed fields around the
 * given name.
 */
package com.alnevia.enjoywriting.provider.mock;

import android.os.SystemClock;
import android.util.Pair;

import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IUserProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息接口实现 - Mock实现，用于测试
 */
public class UserProviderMockImpl implements IUserProvider {
    private static UserProviderMockImpl up = new UserProviderMockImpl();

    public static UserProviderMockImpl getInstance() {
        return up;
    }

    private UserProviderMockImpl(){}

    @Override
    public User logon(String username, String password) throws ExecuteException {
        // Login succeeds only when the password equals the username; any other pair throws before
        // the sleep, and a null username throws NullPointerException.
        if(!username.equals(password)){
            throw new ExecuteException("Wrong username or password!");
        }
        SystemClock.sleep(1000);
        return getUserInfo(username);
    }

    @Override
    public User register(User user) throws ExecuteException {
        SystemClock.sleep(1000);
        // Only the name and sex come from the given user; every other field is the fixed data from
        // getUserInfo.
        User userReg = getUserInfo(user.getName());
        userReg.setSex(user.getSex());
        return userReg;
    }

    private User getUserInfo(String username) {
        User user = new User();

        user.setUserId(1L);
        user.setEmail("user@mail.example");
        user.setIconUrl("");
        user.setNickname("晴朗的田野名字一定要长");
        user.setName(username);
        user.setQq("222222222");
        user.setSex(0);

        List<Long> collects = new ArrayList<Long>();
        collects.add(new Long(1));

        List<Long> praises = new ArrayList<Long>();
        praises.add(new Long(1));

        return user;
    }

    @Override
    public User updateUser(User user, List<Pair<String, String>> items) throws ExecuteException {
        return null;
    }

    @Override
    public long getEWContactor() throws ExecuteException {
        return 11;
    }
}
