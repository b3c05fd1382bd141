/*
 * Plain Serializable record of a doctor or user profile: account id, age, sex, nickname, doctor
 * type, skill, photo URL and level, each with a getter and a setter. BlogsModelResult uses it as
 * the element type of both its dnDoctors and dnUsers lists.
 */
package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;

public class DoctorsModel implements Serializable{

    /**
     * dnAccountId : 0
     * dnAge : 23
     * dnSex : 1
     * dnNickName : dfsdf
     * dnDoctorType : 1
     * dnSkill : 擅长天线宝宝
     * dnPhotoUrl : fsdfsdf
     * dnLevel : 3
     */

    private int dnAccountId;
    private int dnAge;
    private int dnSex;
    private String dnNickName;
    private int dnDoctorType;
    private String dnSkill;
    private String dnPhotoUrl;
    private int dnLevel;

    /**
     * Accessors only copy values, with no validation or conversion, so int fields stay 0 and
     * strings stay null until set or filled by deserialization.
     */
    public int getDnSex() {
        return dnSex;
    }

    public void setDnSex(int dnSex) {
        this.dnSex = dnSex;
    }

    public int getDnAccountId() {
        return dnAccountId;
    }

    public void setDnAccountId(int dnAccountId) {
        this.dnAccountId = dnAccountId;
    }

    public int getDnAge() {
        return dnAge;
    }

    public void setDnAge(int dnAge) {
        this.dnAge = dnAge;
    }

    public int getDnDoctorType() {
        return dnDoctorType;
    }

    public void setDnDoctorType(int dnDoctorType) {
        this.dnDoctorType = dnDoctorType;
    }

    public int getDnLevel() {
        return dnLevel;
    }

    public void setDnLevel(int dnLevel) {
        this.dnLevel = dnLevel;
    }

    public String getDnNickName() {
        return dnNickName;
    }

    public void setDnNickName(String dnNickName) {
        this.dnNickName = dnNickName;
    }

    public String getDnPhotoUrl() {
        return dnPhotoUrl;
    }

    public void setDnPhotoUrl(String dnPhotoUrl) {
        this.dnPhotoUrl = dnPhotoUrl;
    }

    public String getDnSkill() {
        return dnSkill;
    }

    public void setDnSkill(String dnSkill) {
        this.dnSkill = dnSkill;
    }
}
