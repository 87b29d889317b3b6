/*
 * Gson maps server JSON into the account, turning "id" into userId, "username" into name and
 * "icon" into iconUrl. LitePal's DataSupport stores it in a local table. Two ids exist: userId,
 * the server's id and unique in the table by @Column, and getSqliteId, the table's own row id.
 */
package com.alnevia.enjoywriting.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * The logged-in account; userId is unique, so saving a newer server copy replaces the stored row.
 */
public class User extends DataSupport {
    @SerializedName("id")
    @Column(unique = true)
    private long userId;
    @SerializedName("username")
    private String name;
    private String password;
    private String email;
    private String nickname;
    private String phone;
    private String qq;
    private int sex;
    @SerializedName("icon")
    private String iconUrl;
    private long credits;

    /**
     * The local table row id.
     */
    public long getSqliteId() {
        // getBaseObjId is the id LitePal assigned to this object's row; it has no relation to
        // userId.
        return getBaseObjId();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        // phone can be read here but has no setter, so only reflection-based filling such as Gson
        // sets it.
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }
}
