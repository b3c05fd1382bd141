package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

/**
 * dnAction is 0 to refuse and 1 to agree, and no constant names these values, so compare against
 * the literals.
 */
public class ResRecoderResult implements IRespDataTransPacket {


    /**
     * int: 我的身份
     */
    public int dnMyIdentity;

    /**
     * int: 对方的身份
     */
    public int dnAgainstIdentity;

    /**
     * int: 0为拒绝
     * 1为同意
     */
    public int dnAction;

    /**
     * int: 另一方的用户id
     */
    public int dnDirUserId;

}
