/*
 * Describes one chat voice recording. Only the resource address, duration and file name are
 * written out as JSON.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class ChatVoiceFile {
    // user id
    @JSONField(serialize = false)
    public int dnUserId;
    // 消费用户编号，用户和医师进行消费的编号
    @JSONField(serialize = false)
    public int dnConsumerId;
    @JSONField(serialize = false)
    public long id;
    @JSONField(serialize = false)
    public long dnTime;
    // 我的角色编号
    @JSONField(serialize = false)
    public int dnMy;
    // 对方角色编号
    @JSONField(serialize = false)
    public int dnAgainst;

    /**
     * 资源地址
     */
    public String dnUrl;
    // 音频时长
    public long dnAudioLen;
    /**
     * 文件名
     */
    public String dnAudioName;

    public String toJSOnString(){
        // fastjson skips the six fields marked serialize = false, whatever their values, so the
        // string holds only dnUrl, dnAudioLen and dnAudioName.
        String json = JSON.toJSONString(this);
        return json;
    }

}
