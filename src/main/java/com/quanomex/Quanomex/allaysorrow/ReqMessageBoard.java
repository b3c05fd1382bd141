package com.quanomex.Quanomex.allaysorrow;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * Filled in by commitMessage; dnAudioLength stays 0 for text.
 */
public class ReqMessageBoard extends ReqBase {
    public String dnMsg;
    public int dnMsgTp;//消息类型 ：0免费（留言）、1，付费（抚慰）
    public int dnTp;//媒体类型 ：0文字，  1音频
    public int dnAudioLength;//多少秒（整数）
    public int dnDirId;//导游id
}
