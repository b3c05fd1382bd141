/*
 * Abstract base holding my identity code and the other side's behind getters and setters.
 * Subclasses read these protected fields directly, add their own user ids and a getPid command id,
 * and inherit Serializable from here.
 */
package com.quanomex.Quanomex.bean.socket.response;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

import java.io.Serializable;

/**
 * 反给自己和对方的身份标识
 * <p>
 * dnMyIdentity, dnAgainstIdentity
 */

public abstract class RespMyAgainstBase implements IRespDataTransPacket, Serializable {

    /**
     * 我的身份
     * int
     */
    protected int dnMyIdentity;

    public int getDnMyIdentity() {
        return dnMyIdentity;
    }

    public int getDnAgainstIdentity() {
        return dnAgainstIdentity;
    }

    /**
     * 对方的身份
     * int
     */
    protected int dnAgainstIdentity;


    public void setDnMyIdentity(int dnMyIdentity) {
        this.dnMyIdentity = dnMyIdentity;
    }

    public void setDnAgainstIdentity(int dnAgainstIdentity) {
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

}
