package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.List;

/**
 * 删除音频文件
 */
public class ReqDeleteVoiceFile extends ReqBase {

    // 音频id列表
    public List<Long> dnAudioIds;
}
