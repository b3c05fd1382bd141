/*
 * Holds one director or troupe cooperation entry. check requires a non-empty name, a chosen
 * directType and a nonzero countHours.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

public class GuiderDirectHistoryBean {
    public int directType; // 导演剧团(-1:未选择,0:导演剧团,1:熟悉的导演剧团)
    public String name;  //导演(剧团)名字
    public int countHours;  //合作小时

    /**
     * directType defaults to 0, so a new entry already counts as having a type chosen.
     */
    public GuiderDirectHistoryBean() {
        this.directType = 0;
        this.name = "";
        countHours = 0;
    }
    @JSONField(serialize = false)
    public boolean check(){
        return !TextUtils.isEmpty(this.name) && this.directType != -1 && this.countHours != 0;
    }
}
