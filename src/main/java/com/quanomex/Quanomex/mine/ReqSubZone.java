/*
 * Holds a sub-zone profile: how the intro is given and its content, photos, a string-keyed map of
 * service price controls, the service address, a personal intro and the leader application status.
 * Helper methods turn the leader status into a label and checks, and userCompleted combines the
 * service map with the intro fields to decide whether the profile is filled in. The _completed
 * flag is only set and read through its own accessors and is never derived from the other fields.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;
import com.gardeno.tool.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReqSubZone extends ReqBase implements Serializable {
    /**
     * soul id
     */
    public int dnSoulId;
    /**
     * 自我介紹方式；0=文字形式，1=語音形式
     */
    public int dnIntroPointer = 1;
    /**
     * 生活照片
     */
    public String dnLifePhoto = "";
    /**
     * 真实头像, 如果没有则为空串
     */
    public String dnRealHeadImg = "";
    /**
     * 自我介紹
     */
    public String dnIntroSentence = "";
    /**
     * 自我語音介紹
     */
    public String dnIntroAudioUrl = "";
    /**
     * 服务项目
     */
    public Map<String, ReqServicePriceControl> dnServiceList = new HashMap<>();
    /**
     * 服务地址说明
     */
    public String dnServiceAddress = "";
    /**
     * 个人简介
     */
    public String dnPersonalIntroduction;
    /**
     * 分區領袖狀態；0=申請領袖，1=申請中，2=申請通過，3=申請不通過；
     */
    public int dnLeaderStatus = 0;

    /**
     * Any status outside 0 to 3 falls into the default branch and gets the same "apply" label as
     * 0.
     */
    public String getLeaderStringStatus() {
        String str;
        switch (dnLeaderStatus) {
            default:
            case 0:
                str = "申请";
                break;
            case 1:
                str = "申请中";
                break;
            case 2:
                str = "申请通过";
                break;
            case 3:
                str = "申请未通过";
                break;
        }
        return str;
    }

    /**
     * A new application is allowed only when none exists (0) or the last one was rejected (3).
     */
    public boolean canGetLeader() {
        return dnLeaderStatus == 0 || dnLeaderStatus == 3;
    }

    public boolean isLeader() {
        return dnLeaderStatus == 2;
    }

    /**
     * Returns true at the first enabled service found; a null or empty map gives false.
     */
    public boolean serviceStatus() {
        boolean status = false;
        if (dnServiceList != null && dnServiceList.size() > 0) {
            for (ReqServicePriceControl bean : dnServiceList.values()) {
                if (bean.isEnabled()) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    private boolean _completed;

    public boolean completed() {
        return _completed;
    }

    public void setCompleted(boolean _completed) {
        this._completed = _completed;
    }

    /**
     * Needs at least one enabled service, a non-empty intro in the form dnIntroPointer selects
     * (the audio URL when it is 1, the sentence otherwise), and a non-empty personal intro, which
     * starts null. Example: pointer 0 with only an audio URL set gives false.
     */
    public boolean userCompleted() {
        return serviceStatus() &&
                TextUtils.isNotEmpty(dnIntroPointer == 1 ? dnIntroAudioUrl : dnIntroSentence)
                && TextUtils.isNotEmpty(dnPersonalIntroduction);
    }

    public List mData1;
    public List mData2;
    public List mData3;
    public List mData4;
}
