/*
 * Serializable bean for one reply under a comment, holding the id of the comment it belongs to,
 * its text, time and own id, and two UserBean records; plain getters and setters with no checks.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.UserBean;

import java.io.Serializable;

public class RateFeedReplyModel implements Serializable {

    /**
     * 当前评论所属id
     */
    private int dnBlogRateId;
    /**
     * 评论或回复内容
     */
    private String dnReplyContent;
    /**
     * 评论或回复对象
     */
    private UserBean dnReplyDirInfo = new UserBean();
    /**
     * 评论或回复时间
     */
    private long dnReplyTime;
    /**
     * Starts as an empty UserBean, like dnReplyDirInfo, so its getter returns non-null until a
     * setter passes null.
     */
    private UserBean dnReplyUserInfo = new UserBean();
    /**
     * 评论或回复id
     */
    private int id;

    public int getDnBlogRateId() {
        return dnBlogRateId;
    }

    public void setDnBlogRateId(int dnBlogRateId) {
        this.dnBlogRateId = dnBlogRateId;
    }

    public String getDnReplyContent() {
        return dnReplyContent;
    }

    public void setDnReplyContent(String dnReplyContent) {
        this.dnReplyContent = dnReplyContent;
    }

    public long getDnReplyTime() {
        return dnReplyTime;
    }

    public void setDnReplyTime(long dnReplyTime) {
        this.dnReplyTime = dnReplyTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getDnReplyDirInfo() {
        return dnReplyDirInfo;
    }

    /**
     * Takes the given object as is, null included; nothing replaces a null with a fresh UserBean.
     */
    public void setDnReplyDirInfo(UserBean dnReplyDirInfo) {
        this.dnReplyDirInfo = dnReplyDirInfo;
    }

    public UserBean getDnReplyUserInfo() {
        return dnReplyUserInfo;
    }

    public void setDnReplyUserInfo(UserBean dnReplyUserInfo) {
        this.dnReplyUserInfo = dnReplyUserInfo;
    }
}
