/*
 * Holds one study-hall response: blog entries, two DoctorsModel lists for doctors and users, plus
 * an error code, platform type and message. The three list getters swap a null list for a new
 * empty one and keep it. Callers can therefore iterate without null checks, even after a setter or
 * JSON mapping stored null.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.StudyBlogBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogsModelResult implements Serializable {

    /**
     * dnBlogs : [{"id":67,"dnTitle":"asdf","dnPicUrl":"asdf","dnType":3,"dnMood":"1","dnOverview":"qwer","dnTransmitTime":1464416011000,"dnTopFlag":1,"dnTransmitId":7}]
     * dnDoctors : [{"dnAccountId":0,"dnAge":23,"dnSex":1,"dnNickName":"dfsdf","dnDoctorType":1,"dnSkill":"擅长天线宝宝","dnPhotoUrl":"fsdfsdf","dnLevel":3}]
     * errCode : 0
     * dnPlatType : 1
     * errMsg : success
     */

    private List<StudyBlogBean> dnBlogs = new ArrayList<StudyBlogBean>();
    /**
     * Doctors and users share the DoctorsModel type.
     */
    private List<DoctorsModel> dnDoctors = new ArrayList<DoctorsModel>();
    private List<DoctorsModel> dnUsers = new ArrayList<DoctorsModel>();
    private int errCode;
    private int dnPlatType;
    private String errMsg;

    public List<StudyBlogBean> getDnBlogs() {
        if (this.dnBlogs == null) {
            dnBlogs = new ArrayList<StudyBlogBean>();
        }
        return dnBlogs;
    }

    /**
     * Stores the reference as given; a null here is replaced by an empty list on the next
     * getDnBlogs call.
     */
    public void setDnBlogs(List<StudyBlogBean> dnBlogs) {
        this.dnBlogs = dnBlogs;
    }

    public List<DoctorsModel> getDnDoctors() {
        if (this.dnDoctors == null) {
            dnDoctors = new ArrayList<DoctorsModel>();
        }
        return dnDoctors;
    }

    public void setDnDoctors(List<DoctorsModel> dnDoctors) {
        this.dnDoctors = dnDoctors;
    }

    /**
     * Same null-to-empty rule as getDnBlogs; the new list is stored, so later calls return that
     * same instance.
     */
    public List<DoctorsModel> getDnUsers() {
        if (dnUsers == null) {
            dnUsers = new ArrayList<DoctorsModel>();
        }
        return dnUsers;
    }

    public void setDnUsers(List<DoctorsModel> dnUsers) {
        this.dnUsers = dnUsers;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getDnPlatType() {
        return dnPlatType;
    }

    public void setDnPlatType(int dnPlatType) {
        this.dnPlatType = dnPlatType;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
