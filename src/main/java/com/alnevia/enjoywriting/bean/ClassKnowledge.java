/*
 * Gson fills one article from server JSON, where @SerializedName maps keys such as "id" to ckid
 * and "is_liked" to isPraised; unannotated fields use their own names. The Parcel constructor and
 * writeToParcel must list the same fields, in the same order and with the same read/write types. A
 * field added to only one of them, or out of step, shifts every later read and corrupts the
 * rebuilt object.
 */
package com.alnevia.enjoywriting.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * One class (轻松课堂) article: cached locally through DataSupport and passed between screens as a
 * Parcelable.
 */
public class ClassKnowledge extends DataSupport implements Parcelable {
    /**
     * ckid is the server's id for the article, separate from the local row id that DataSupport
     * keeps for saved objects.
     */
    @SerializedName("id")
    private long ckid;
    private String title;
    @SerializedName("author")
    private String authorName;
    /**
     * type is written and read through the parcel and has a setter, but no getter in this class.
     */
    private int type;
    @SerializedName("create_time")
    private Date date;
    @SerializedName("cover_url")
    private String coverUrl;
    private String summary;
    private String url;
    @SerializedName("article_like_count")
    private int praiseNum;
    @SerializedName("article_comment_count")
    private int commentNum;
    /**
     * isCollected and isPraised are boxed Booleans, so a missing JSON key leaves them null rather
     * than false; writeValue and readValue carry that null through the parcel.
     */
    @SerializedName("is_favorite")
    private Boolean isCollected;
    @SerializedName("is_liked")
    private Boolean isPraised;

    public ClassKnowledge() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; -1 stands for a null date.
     */
    protected ClassKnowledge(Parcel in) {
        ckid = in.readLong();
        title = in.readString();
        authorName = in.readString();
        type = in.readInt();
        long tmpDate = in.readLong();
        // Reverses the -1 marker: a date of 1000 ms was written as 1000 and becomes new
        // Date(1000), while a null date was written as -1 and comes back null.
        date = tmpDate == -1 ? null : new Date(tmpDate);
        coverUrl = in.readString();
        summary = in.readString();
        url = in.readString();
        praiseNum = in.readInt();
        commentNum = in.readInt();
        // readValue reads back the type tag that writeValue stored, so the result is a Boolean or
        // null; the class loader is only needed to resolve that type.
        isCollected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPraised = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public long getCkid() {
        return ckid;
    }

    public void setCkid(long ckid) {
        this.ckid = ckid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public Boolean getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(Boolean isCollected) {
        this.isCollected = isCollected;
    }

    public Boolean getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(Boolean isPraised) {
        this.isPraised = isPraised;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ckid);
        dest.writeString(title);
        dest.writeString(authorName);
        dest.writeInt(type);
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(coverUrl);
        dest.writeString(summary);
        dest.writeString(url);
        dest.writeInt(praiseNum);
        dest.writeInt(commentNum);
        dest.writeValue(isCollected);
        dest.writeValue(isPraised);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild objects from a Parcel,
     * so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ClassKnowledge> CREATOR = new Creator<ClassKnowledge>() {
        @Override
        public ClassKnowledge createFromParcel(Parcel source) {
            return new ClassKnowledge(source);
        }

        @Override
        public ClassKnowledge[] newArray(int size) {
            // Returns an array filled with nulls, used when a whole array of articles is read from
            // a Parcel.
            return new ClassKnowledge[size];
        }
    };
}
