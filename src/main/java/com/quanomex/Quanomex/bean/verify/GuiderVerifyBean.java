/*
 * Aggregates every field of the guide verification application into one flat object. It splits
 * that object into per-step section beans through get/set pairs, and also builds a ReqSubZone view
 * for the guide's zone page. Each getter builds a new section bean and each setter copies that
 * bean's fields back, so one step can be edited on its own and merged back here. Most lists and
 * maps pass by reference, so a section bean and this object share them; getJobBean and
 * getOtherBean instead copy list entries into the section bean's own lists. The getters are marked
 * serialize=false and the setters deserialize=false, so fastjson does not treat them as JSON
 * properties.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.mine.ReqServicePriceControl;
import com.quanomex.Quanomex.mine.ReqSubZone;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuiderVerifyBean {
    public int id;
    /**
     * getGuiderZone also copies this status into ReqSubZone.dnLeaderStatus.
     */
    public int dnApplyDakaStatus;  //导示认证状态(0:未认证，1:认证中，2:认证失败，3:认证通过)
    public int dnSex; //0:女；1:男
    public int dnAge; //年龄
    public int dnEmotion;  //情感状态 (0:无,1:异性恋,2:同性恋)
    public String dnNickName = "无名氏";   //昵称
    public int dnHeadImg;  //头像：随机
    public String dnPhotoUrl = "";  //本人照片（要求近3个月同底生活照）
    public String dnRealName = "";  //真实姓名
    public String dnIDCard = "";   //身份证号
    public String dnIDCardSide1Url = ""; //身份证（个人照一半+正面）
    public String dnIDCardSide2Url = ""; //身份证（反面）
    public int dnAptitudeType;  //资质类型(0:有营业执照+资质，1:缺资质)
    public String dnAptitudeUrl = "";  //营业执照&资质照片
    /**
     * Shared by reference with the bean returned by getBaseinfoBean, so certificates added there
     * also appear here.
     */
    public List<GuiderVerifyCertificateBean> dnCertificateUrls = new ArrayList<>(); //证书
    public String dnPersonalIntroduction = "";   //个人简介
    /**
     * Handed to and taken from the base-info bean as the same map object.
     */
    public Map<String, List<String>> dnSkillDetail = new HashMap<>(); //个人导向领域

    //导示工作经历
    public List<GuiderJobHistoryBean> dnWorks = new ArrayList<>();
    public String dnSingleConsultationHours = ""; //至今累计子咨询(单人)
    public String dnTeamConsultationHours = ""; //至今累计子咨询(团体)
    //导示经验
    public List<GuiderDirectHistoryBean> dnDirects = new ArrayList<>();
    public List<GuiderExperienceBean> dnExperiences = new ArrayList<>();
    //导示案例报告
    public List<String> dnCaseReport = new ArrayList<>();  //图片url

    /**
     * Passed between this object and the job section bean as a plain string.
     */
    public String dnSchools = "";  // 受训(growth)学派/古典戏剧学派或其他(最多2个)
    //导示学历
    public List<GuiderEducationHistoryBean> dnEducations = new ArrayList<>();
    public List<GuiderTrainingHistoryBean> dnTrains = new ArrayList<>();

    //特长才艺
    public String dnSpecialtyTraining = "";  // 培训
    public String dnSpecialtyLanguage = "";  // 语言
    public String dnSpecialtyOther = "";     // 其他

    //兼任的职务
    public List<GuiderPositionBean> dnPositions = new ArrayList<>();
    //导演书目
    public List<GuiderBookBean> dnBooks = new ArrayList<>();

    public String dnCommendName = "";      //推荐人名字
    public String dnInvitationCode = "";   //邀请码

    public String dnWriting = "";   //心情文字

    public String dnRealHeadImg = ""; //真实头像照片(近三个月内)
    public String dnCity = ""; //城市
    public String dnEmail = "";   //邮箱
    public String dnIntroAudioUrl = "";  //介绍音频
    public String dnIntroSentence = "";  //个人介绍一句话
    public int dnIntroPointer; //60秒指针位置
    public String dnBingPhone = ""; //绑定的手机号
    /**
     * Values may be Integer prices or objects that can be converted to ReqServicePriceControl.
     * getGuiderZone reads only the keys qt, zx, mx and wd.
     */
    public Map<String, Object> dnServiceList = new HashMap<>(); //各区的咨询导示价格
    public String dnServiceAddress = ""; //服务地点地址
    public String dnLifePhoto = ""; //生活照
    public int dnAccountId;

    @JSONField(serialize = false)
    public VerifyGuiderVerifiedBean getVerifiedBean(){
        VerifyGuiderVerifiedBean bean = new VerifyGuiderVerifiedBean();
        bean.dnPhotoUrl = this.dnPhotoUrl;
        bean.dnRealName = this.dnRealName;
        bean.dnIDCard = this.dnIDCard;
        bean.dnIDCardSide1Url = this.dnIDCardSide1Url;
        bean.dnIDCardSide2Url = this.dnIDCardSide2Url;
        return bean;
    }

    @JSONField(deserialize = false)
    public void setVerifiedBean(VerifyGuiderVerifiedBean verifyGuiderVerifiedBean){
        this.dnPhotoUrl = verifyGuiderVerifiedBean.dnPhotoUrl;
        this.dnRealName = verifyGuiderVerifiedBean.dnRealName;
        this.dnIDCard = verifyGuiderVerifiedBean.dnIDCard;
        this.dnIDCardSide1Url = verifyGuiderVerifiedBean.dnIDCardSide1Url;
        this.dnIDCardSide2Url = verifyGuiderVerifiedBean.dnIDCardSide2Url;
    }


    @JSONField(serialize = false)
    public VerifyGuiderBaseinfoBean getBaseinfoBean(){
        VerifyGuiderBaseinfoBean bean = new VerifyGuiderBaseinfoBean();
        bean.dnAptitudeType = this.dnAptitudeType;
        bean.dnAptitudeUrl = this.dnAptitudeUrl;
        bean.dnCertificateUrls = this.dnCertificateUrls;
        bean.dnSkillDetail = this.dnSkillDetail;
        bean.setDnBingPhone(dnBingPhone);
        bean.dnEmail = this.dnEmail;
        return bean;
    }

    @JSONField(deserialize = false)
    public void setBaseinfoBean(VerifyGuiderBaseinfoBean verifyGuiderBaseinfoBean){
        this.dnAptitudeType = verifyGuiderBaseinfoBean.dnAptitudeType;
        this.dnAptitudeUrl = verifyGuiderBaseinfoBean.dnAptitudeUrl;
        this.dnCertificateUrls = verifyGuiderBaseinfoBean.dnCertificateUrls;
        this.dnSkillDetail = verifyGuiderBaseinfoBean.dnSkillDetail;
        this.dnBingPhone = verifyGuiderBaseinfoBean.getDnBingPhone();
        this.dnEmail = verifyGuiderBaseinfoBean.dnEmail;
    }



    @JSONField(serialize = false)
    public VerifyGuiderJobBean getJobBean(){
        VerifyGuiderJobBean bean = new VerifyGuiderJobBean();
            //导示工作经历
        bean.dnWorks = this.dnWorks;
        bean.dnSingleConsultationHours = this.dnSingleConsultationHours;
        bean.dnTeamConsultationHours = this.dnTeamConsultationHours;
            //导示经验
        bean.dnDirects = this.dnDirects;
        bean.dnExperiences = this.dnExperiences;
            //导示案例报告
        if(this.dnCaseReport != null) {
            for (String url : dnCaseReport) {
                if (TextUtils.isNotEmpty(url)) {
                    bean.dnCaseReport.add(url);
                }
            }
        }
            // 受训(growth)学派/古典戏剧学派或其他(最多2个)
        bean.dnSchools = this.dnSchools;
        return bean;
    }

    @JSONField(deserialize = false)
    public void setJobBean(VerifyGuiderJobBean verifyGuiderJobBean){
        this.dnWorks = verifyGuiderJobBean.dnWorks;
        this.dnSingleConsultationHours = verifyGuiderJobBean.dnSingleConsultationHours;
        this.dnTeamConsultationHours = verifyGuiderJobBean.dnTeamConsultationHours;
        this.dnDirects = verifyGuiderJobBean.dnDirects;
        this.dnExperiences = verifyGuiderJobBean.dnExperiences;
        this.dnCaseReport = verifyGuiderJobBean.dnCaseReport;
        this.dnSchools = verifyGuiderJobBean.dnSchools;
    }

    @JSONField(serialize = false)
    public VerifyGuiderEduBean getEduBean(){
        VerifyGuiderEduBean bean = new VerifyGuiderEduBean();
        bean.dnEducations = this.dnEducations;
        bean.dnTrains = this.dnTrains;
        bean.dnSpecialtyTraining = this.dnSpecialtyTraining;
        bean.dnSpecialtyLanguage = this.dnSpecialtyLanguage;
        bean.dnSpecialtyOther = this.dnSpecialtyOther;
        return bean;
    }

    @JSONField(deserialize = false)
    public void setEduBean(VerifyGuiderEduBean verifyGuiderEduBean){
        this.dnEducations = verifyGuiderEduBean.dnEducations;
        this.dnTrains = verifyGuiderEduBean.dnTrains;
        this.dnSpecialtyTraining = verifyGuiderEduBean.dnSpecialtyTraining;
        this.dnSpecialtyLanguage = verifyGuiderEduBean.dnSpecialtyLanguage;
        this.dnSpecialtyOther = verifyGuiderEduBean.dnSpecialtyOther;
    }


    @JSONField(serialize = false)
    public VerifyGuiderOtherBean getOtherBean(){
        VerifyGuiderOtherBean bean = new VerifyGuiderOtherBean();
        if(this.dnPositions != null && this.dnPositions.size() > 0) {
            for (GuiderPositionBean positionBean : this.dnPositions) {
                bean.dnPositions.add(positionBean);
            }
        }
        if(this.dnBooks != null && this.dnBooks.size() > 0) {
            for(GuiderBookBean bookBean : this.dnBooks) {
                bean.dnBooks.add(bookBean);
            }
        }
        bean.dnCommendName = this.dnCommendName;
        bean.dnInvitationCode = this.dnInvitationCode;
        return bean;
    }

    @JSONField(deserialize = false)
    public void setOtherBean(VerifyGuiderOtherBean verifyGuiderOtherBean){
        this.dnPositions = verifyGuiderOtherBean.dnPositions;
        this.dnBooks = verifyGuiderOtherBean.dnBooks;
        this.dnCommendName = verifyGuiderOtherBean.dnCommendName;
        this.dnInvitationCode = verifyGuiderOtherBean.dnInvitationCode;
    }

    @JSONField(serialize = false)
    public VerifyGuiderSignBean getSignBean(){
        VerifyGuiderSignBean bean = new VerifyGuiderSignBean();
        bean.dnWriting = this.dnWriting;
        return bean;
    }
    @JSONField(deserialize = false)
    public void setSignBean(VerifyGuiderSignBean verifyGuiderSignBean){
        this.dnWriting = verifyGuiderSignBean.dnWriting;
    }


    @JSONField(serialize = false)
    public ReqSubZone getGuiderZone(){
        ReqSubZone bean = new ReqSubZone();
        bean.dnRealHeadImg = this.dnRealHeadImg;
        bean.dnIntroSentence = this.dnIntroSentence;
        bean.dnIntroAudioUrl = this.dnIntroAudioUrl;
        bean.dnServiceAddress = this.dnServiceAddress;
        bean.dnLeaderStatus = this.dnApplyDakaStatus;
        bean.dnIntroPointer = this.dnIntroPointer;
        bean.dnPersonalIntroduction = this.dnPersonalIntroduction;
        bean.dnLifePhoto = this.dnLifePhoto;
        if (dnServiceList == null) {
            dnServiceList = new HashMap<>();
        }
        if (dnServiceList.size() > 0) {
            //价格可能是 Integer，也可能是需要经 JSON 转换的对象
            ArrayList<Object> objectS = new ArrayList<>(dnServiceList.values());
            Map<String, ReqServicePriceControl> priceControlMap = new HashMap<>();
            // Integer branch: each key that is present becomes a ReqServicePriceControl with that
            // number, and a missing key gets 0. For example, {qt: 100} yields qt 100 and zx, mx
            // and wd 0.
            if (objectS.get(0) instanceof Integer) {
                if (dnServiceList.get("qt") != null) {
                    priceControlMap.put("qt", new ReqServicePriceControl((int) dnServiceList.get("qt")));
                } else {
                    priceControlMap.put("qt", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("zx") != null) {
                    priceControlMap.put("zx", new ReqServicePriceControl((int) dnServiceList.get("zx")));
                } else {
                    priceControlMap.put("zx", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("mx") != null) {
                    priceControlMap.put("mx", new ReqServicePriceControl((int) dnServiceList.get("mx")));
                } else {
                    priceControlMap.put("mx", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("wd") != null) {
                    priceControlMap.put("wd", new ReqServicePriceControl((int) dnServiceList.get("wd")));
                } else {
                    priceControlMap.put("wd", new ReqServicePriceControl(0));
                }
            } else {
                // Object branch: each value is serialised to a JSON string and parsed back as
                // ReqServicePriceControl, which turns a generic map or JSONObject into the typed
                // class. A missing key still gets a price of 0.
                if (dnServiceList.get("qt") != null) {
                    priceControlMap.put("qt", JSON.parseObject(JSON.toJSONString(dnServiceList.get("qt")), ReqServicePriceControl.class));
                } else {
                    priceControlMap.put("qt", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("zx") != null) {
                    priceControlMap.put("zx", JSON.parseObject(JSON.toJSONString(dnServiceList.get("zx")), ReqServicePriceControl.class));
                } else {
                    priceControlMap.put("zx", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("mx") != null) {
                    priceControlMap.put("mx", JSON.parseObject(JSON.toJSONString(dnServiceList.get("mx")), ReqServicePriceControl.class));
                } else {
                    priceControlMap.put("mx", new ReqServicePriceControl(0));
                }
                if (dnServiceList.get("wd") != null) {
                    priceControlMap.put("wd", JSON.parseObject(JSON.toJSONString(dnServiceList.get("wd")), ReqServicePriceControl.class));
                } else {
                    priceControlMap.put("wd", new ReqServicePriceControl(0));
                }
            }
            // Keys other than qt, zx, mx and wd are not carried into the request.
            bean.dnServiceList = priceControlMap;
        }
        return bean;
    }
}
