/*
 * Envelope sent for a request, holding the bean, platform type 0 and a signature. The constructor
 * computes dnSign once, so fields changed later are not reflected. The no-argument constructor
 * leaves dnData and dnSign null. toString returns the fastjson serialization.
 */
package com.quanomex.Quanomex.bean.base;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 请求实体转化为JSON前转化类
 */
public class TransToJson {
    //数据区域
    public ReqBase dnData;
    //平台类型（android==0）
    public int dnPlatType = 0;
    //签名（数据中基本类型字段按“字段名称=字段值”形式以“&”相连接、按字段名排序并URL编码后得出的MD5值）
    public String dnSign;

    public TransToJson(ReqBase data) {
        dnData = data;
        this.dnPlatType = 0;


        this.dnSign = dnData.md5GetSignString();

        Log.i(getClass().getSimpleName(), "TransToJson: " + dnSign);
    }
    public TransToJson() {
        this.dnPlatType = 0;
    }
    @Override
    @JSONField(serialize = false)
    public String toString() {
        return JSON.toJSONString(this);
    }
}
