/*
 * Holds one comment: its id, text, time, and the author's username and icon. No field carries
 * @SerializedName, so any Gson mapping uses the field names themselves as JSON keys, for example
 * "usericon".
 */
package com.alnevia.enjoywriting.bean;

import java.util.Date;

/**
 * One comment on a class article or a writing, as the comment lists return it.
 */
public class Comment {
    private long id;
    private String content;
    private Date time;
    private String username;
    private String usericon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsericon() {
        // usericon has a getter but no setter, so outside reflection-based filling such as Gson it
        // stays null.
        return usericon;
    }
}
