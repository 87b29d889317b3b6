/*
 * Gson fills a message from JSON, mapping "id" to mid, "send_time" to sendTime and
 * "sender_nickname" to senderNickname; title, content, sender, receiver and status keep their own
 * names. As a DataSupport subclass, LitePal can save it and query it back.
 */
package com.alnevia.enjoywriting.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * A message between users, stored locally once fetched; mid and sendTime are queried as columns.
 */
public class Notification extends DataSupport {
    /**
     * mid is the server's message id, kept apart from the row id that DataSupport assigns locally.
     */
    @SerializedName("id")
    private int mid;
    private String title;
    private String content;
    /**
     * sender and receiver are longs, the same type as User.userId.
     */
    private long sender;
    private long receiver;
    /**
     * status can only be set from outside this class; it has no getter.
     */
    private boolean status;
    @SerializedName("send_time")
    private Date sendTime;
    @SerializedName("sender_nickname")
    private String senderNickname;

    public int getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public String getSenderNickname() {
        return senderNickname;
    }
}
