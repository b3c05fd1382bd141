/*
 * Reply bean with a member count, two member lists, an organization's details and a status, all as
 * public fields. Every class here implements Serializable, so the whole object can be passed as
 * one Serializable extra. Member entries also render themselves: one method fills a MoodRing from
 * the entry's skill string, and the other picks a level icon from its type.
 */
package com.quanomex.Quanomex.worktile;

import android.widget.ImageView;

import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.gardeno.weight.MoodRing;

import java.io.Serializable;
import java.util.List;

/**
 * 是否拥有组织机构
 */
public class RespJudgeOrganization implements Serializable {

    public int dnMemberCount;
    /**
     * Both member lists share the DnUselistBean entry type, so either can use the display helpers
     * below.
     */
    public List<DnUselistBean> dnDoclist;
    public DnOrgDocInfoBean dnOrgDocInfo;
    public DnOrganizationBean dnOrganization;
    public List<DnUselistBean> dnUselist;
    public int status;


    public static class DnUselistBean implements Serializable {
        public String dnRealHeadImg;
        public int dnUserId;
        public int id;
        public int dnRole;
        public String dnRealName;
        public String dnSkill;
        public int dnOrganId;
        public int dnDoctorType;
        public int dnBubble;
        public boolean selected;

        /**
         * 显示心情
         */
        public void displayMoodRing(MoodRing ring) {
            // dnSkill is turned into an array through the shared UserInfo instance, and that array
            // is handed straight to the ring.
            String[] skills = UserInfo.getInstance().getUserMoodColor(dnSkill);
            ring.setRingArray(skills);
        }

        /**
         * 显示等级图标
         */
        public void displayLevel(ImageView imageView) {
            // dnDoctorType values 1 to 4 each select one of four icons. Any other value keeps this
            // default, which is the same icon as type 1.
            int result = R.mipmap.chat_user_lv_g;
            switch (dnDoctorType) {
                case 1:
                    result = R.mipmap.chat_user_lv_g;
                    break;
                case 2:
                    result = R.mipmap.chat_user_lv_b;
                    break;
                case 3:
                    result = R.mipmap.chat_user_lv_r;
                    break;
                case 4:
                    result = R.mipmap.chat_user_lv_y;
                    break;
            }
            imageView.setImageResource(result);
        }
    }

    public static class DnOrgDocInfoBean implements Serializable {

        public String dnLogo;
        public int dnUserId;
        public Object dnOrgCode;
        public int id;
        public int dnRole;
        public String dnName;
        public String dnIntroduce;

    }

    /**
     * Unlike the other two nested classes this one is not static, so each instance is bound to an
     * enclosing RespJudgeOrganization and cannot be created without one. Its fields are public,
     * and it also has accessors.
     */
    public class DnOrganizationBean implements Serializable {
        public String dnLogo;
        public Object dnOrgCode;
        public int id;
        public String dnName;
        public String dnIntroduce;

        public String getDnIntroduce() {
            return dnIntroduce;
        }

        public void setDnIntroduce(String dnIntroduce) {
            this.dnIntroduce = dnIntroduce;
        }

        public String getDnLogo() {
            return dnLogo;
        }

        public void setDnLogo(String dnLogo) {
            this.dnLogo = dnLogo;
        }

        public String getDnName() {
            return dnName;
        }

        public void setDnName(String dnName) {
            this.dnName = dnName;
        }

        public Object getDnOrgCode() {
            return dnOrgCode;
        }

        public void setDnOrgCode(Object dnOrgCode) {
            this.dnOrgCode = dnOrgCode;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
