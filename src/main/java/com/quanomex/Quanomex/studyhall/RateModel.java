/*
 * Serializable bean for one comment on a blog: its author UserBean, text, time, id, like count and
 * like state, plus the replies under it as RateFeedReplyModel entries. RespStudyBlogDetail carries
 * a list of these.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.UserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RateModel implements Serializable{

    //评论用户信息
    private UserBean dnUserInfo = new UserBean();
    /**
     * Replies under this comment; it starts as an empty list, so callers can iterate without a
     * null check unless the setter passes null.
     */
    private List<RateFeedReplyModel> dnRateFeedReply = new ArrayList<>();
    //点赞总数
    private int dnAgreeCount;
    /**
     * The comment's text.
     */
    private String dnRateContent;
    //当前评论id
    private int id;
    //评论时间
    private long dnRateTime;
    //是否点赞过
    public boolean dnAgreeStatus;

    public UserBean getDnUserInfo() {
        return dnUserInfo;
    }

    public void setDnUserInfo(UserBean dnUserInfo) {
        this.dnUserInfo = dnUserInfo;
    }

    public List<RateFeedReplyModel> getDnRateFeedReply() {
        return dnRateFeedReply;
    }

    public void setDnRateFeedReply(List<RateFeedReplyModel> dnRateFeedReply) {
        this.dnRateFeedReply = dnRateFeedReply;
    }

    public int getDnAgreeCount() {
        return dnAgreeCount;
    }

    /**
     * The count isn't tied to dnAgreeStatus: changing the like state leaves this count as it was
     * unless it is set too.
     */
    public void setDnAgreeCount(int dnAgreeCount) {
        this.dnAgreeCount = dnAgreeCount;
    }

    /**
     * dnAgreeStatus is also a public field, so this getter and direct field access read the same
     * value.
     */
    public boolean isDnAgreeStatus() {
        return dnAgreeStatus;
    }

    public void setDnAgreeStatus(boolean dnAgreeStatus) {
        this.dnAgreeStatus = dnAgreeStatus;
    }

    public String getDnRateContent() {
        return dnRateContent;
    }

    public void setDnRateContent(String dnRateContent) {
        this.dnRateContent = dnRateContent;
    }

    public long getDnRateTime() {
        return dnRateTime;
    }

    public void setDnRateTime(long dnRateTime) {
        this.dnRateTime = dnRateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
