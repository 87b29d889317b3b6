/*
 * Represents one writing submission and its review. LitePal's DataSupport stores it locally, Gson
 * fills it from server JSON through the @SerializedName keys, and it passes between Android
 * components as a Parcelable. A static initializer builds shared lookup tables that map numeric
 * type codes to a label and a drawable and grade codes to labels. It also builds ordered label
 * lists from those tables. The Parcel constructor and writeToParcel must handle the same fields in
 * the same order, and CREATOR connects them.
 */
package com.alnevia.enjoywriting.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.alnevia.enjoywriting.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class WritingReview extends DataSupport implements Parcelable {
    /**
     * Review progress codes for the status field; a new instance starts at PENDING, and Gson,
     * which uses the no-argument constructor, leaves that value when the JSON carries no "status".
     */
    public class Status {
        public static final int PENDING = 1;
        public static final int ARRANGED = 2;
        public static final int REVIEWED = 3;
        public static final int DONE = 4;
    }
    private int status = Status.PENDING;

    /**
     * Shared by every instance and returned as-is by the static getters, so a change made through
     * a returned collection affects all callers; each type entry pairs a display label with a
     * drawable resource id.
     */
    private static Map<Integer, Pair<String,Integer>> typeMap;
    private static List<String> typeList;
    private static Map<Integer, String> gradeMap;
    private static List<String> gradeList;

    static
    {
        typeMap = new HashMap<>();
        typeList = new ArrayList<>();
        gradeMap = new HashMap<>();
        gradeList = new ArrayList<>();

        typeMap.put(1, new Pair<>("人物", R.drawable.type_portrait));
        typeMap.put(2, new Pair<>("风景", R.drawable.type_scenery));
        typeMap.put(3, new Pair<>("事物", R.drawable.type_object));
        typeMap.put(4, new Pair<>("想象", R.drawable.type_imagine));
        typeMap.put(5, new Pair<>("日记", R.drawable.type_diary));
        typeMap.put(6, new Pair<>("书信", R.drawable.type_letter));
        typeMap.put(7, new Pair<>("议论", R.drawable.type_argue));
        typeMap.put(8, new Pair<>("出游", R.drawable.type_event));
        typeMap.put(9, new Pair<>("其他", R.drawable.typing));

        // Walks codes in numeric order instead of iterating the HashMap, whose order is
        // unspecified, so typeList index i holds the label of code i+1 while codes stay contiguous
        // from 1; codes above 30 would be left out of the list.
        for(int i = 1; i<= 30; i++)
        {
            Pair<String,Integer> pair = typeMap.get(i);
            if(pair != null) {
                typeList.add(pair.first);
            }
        }

        gradeMap.put(1, "小学一年级");
        gradeMap.put(2, "小学二年级");
        gradeMap.put(3, "小学三年级");
        gradeMap.put(4, "小学四年级");
        gradeMap.put(5, "小学五年级");
        gradeMap.put(6, "小学六年级");
        gradeMap.put(7, "初中一年级");
        gradeMap.put(8, "初中二年级");
        gradeMap.put(9, "初中三年级");
        gradeMap.put(10, "高中段");

        // Same ordered build for grades: index 0 holds code 1, up to index 9 for code 10.
        for(int i = 1; i<= 10; i++)
        {
            String grade = gradeMap.get(i);
            if(grade != null) {
                gradeList.add(grade);
            }
        }
    }

    public static Map<Integer, Pair<String,Integer>> getTypeMapping()
    {
        return typeMap;
    }

    public static List<String> getTypeStringList()
    {
        return typeList;
    }

    public static Map<Integer, String> getGradeMapping()
    {
        return gradeMap;
    }

    public static List<String> getGradeStringList()
    {
        return gradeList;
    }
    /**
     * Gson fills this from the JSON "id" field, and it is parceled first.
     */
    @SerializedName("id")
    private long wrid;

    private int type;

    @SerializedName("author")
    private String authorName;

    @SerializedName("create_user_name")
    private String sendUsername;

    @SerializedName("reviewer_nickname")
    private String reviewerName;
    private int grade;
    @SerializedName("create_time")
    private Date sendDate;
    @SerializedName("review_time")
    private Date reviewDate;
    private String title;
    @SerializedName("composition_like_count")
    private int praiseNum;
    @SerializedName("composition_comment_count")
    private int commentNum;

    private String url;

    /**
     * Boxed so that null, meaning absent from the JSON or never set, survives parceling through
     * writeValue and readValue.
     */
    @SerializedName("is_favorite")
    private Boolean isCollected;

    @SerializedName("is_liked")
    private Boolean isPraised;

    public WritingReview() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side misaligns
     * every later field.
     */
    protected WritingReview(Parcel in) {
        wrid = in.readLong();
        status = in.readInt();
        type = in.readInt();
        sendUsername = in.readString();
        authorName = in.readString();
        reviewerName = in.readString();
        grade = in.readInt();
        // -1 marks a null date, so a date whose time is exactly -1 ms would also come back as
        // null.
        long tmpSendDate = in.readLong();
        sendDate = tmpSendDate == -1 ? null : new Date(tmpSendDate);
        long tmpReviewDate = in.readLong();
        reviewDate = tmpReviewDate == -1 ? null : new Date(tmpReviewDate);
        title = in.readString();
        praiseNum = in.readInt();
        commentNum = in.readInt();
        url = in.readString();
        // Returns either null or the Boolean that writeValue stored, so the cast holds for both.
        isCollected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPraised = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getWrid() {
        return wrid;
    }

    public void setWrid(long wrid) {
        this.wrid = wrid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSendUsername() {
        return sendUsername;
    }

    public void setSendUsername(String sendUsername) {
        this.sendUsername = sendUsername;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public Date getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(Date reviewDate) {
        this.reviewDate = reviewDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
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

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(wrid);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(sendUsername);
        dest.writeString(authorName);
        dest.writeString(reviewerName);
        dest.writeInt(grade);
        dest.writeLong(sendDate != null ? sendDate.getTime() : -1);
        dest.writeLong(reviewDate != null ? reviewDate.getTime() : -1);
        dest.writeString(title);
        dest.writeInt(praiseNum);
        dest.writeInt(commentNum);
        dest.writeString(url);
        dest.writeValue(isCollected);
        dest.writeValue(isPraised);
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray supports
     * unparceling typed arrays.
     */
    public static final Parcelable.Creator<WritingReview> CREATOR = new Creator<WritingReview>() {
        @Override
        public WritingReview createFromParcel(Parcel source) {
            return new WritingReview(source);
        }

        @Override
        public WritingReview[] newArray(int size) {
            return new WritingReview[size];
        }
    };
}
