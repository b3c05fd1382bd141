/*
 * Holds one experience entry. experienceType starts at -1, so check fails until a type is chosen,
 * a name is given and countHours is nonzero.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

public class GuiderExperienceBean {
    public int experienceType = -1; //经验类型(-1:未选择,0:家庭生活,1:职业经验)
    public String name;     //经验名字
    public int countHours;  //小时

    @JSONField(serialize = false)
    public boolean check(){
        return !TextUtils.isEmpty(this.name) && this.experienceType != -1 && this.countHours != 0;
    }
}
