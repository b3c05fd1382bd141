/*
 * Request body extending ReqBase with message URL, audio length, order and source ids.
 */
package com.quanomex.Quanomex.allaysorrow;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqReplyMessage extends ReqBase {
    public String dnMsgUrl;
    public int dnAudioLength;
    public long dnOrderId;
    public int dnSrcId;
}
