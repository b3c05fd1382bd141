/*
 * Holds one concurrent-post entry. canAddNext and check apply the same rule: both name and
 * position must contain text after trimming.
 */
package com.quanomex.Quanomex.bean.verify;

import com.gardeno.tool.TextUtils;

public class GuiderPositionBean {
    public String name; //职务名字
    public String position; //职务的详情(一个月的时间安排特征)

    public boolean canAddNext(){
        return !TextUtils.isEmpty(this.name.trim()) && !TextUtils.isEmpty(this.position.trim());
    }
    public boolean check(){
        return !TextUtils.isEmpty(this.name.trim()) && !TextUtils.isEmpty(this.position.trim());
    }
}
