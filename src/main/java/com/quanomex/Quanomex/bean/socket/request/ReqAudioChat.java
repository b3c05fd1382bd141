/*
 * Adds a target user, a host user, a service type and a description to the inherited identity
 * pair; runImpl does nothing.
 */
package com.quanomex.Quanomex.bean.socket.request;

public class ReqAudioChat extends ReqMyAgainstBase {

    /**
     * dnDirUserId
     */
    public int dnDirUserId;

    public int getDnDirUserId() {
        return dnDirUserId;
    }

    public void setDnDirUserId(int dnDirUserId) {
        this.dnDirUserId = dnDirUserId;
    }

    public void runImpl() throws Throwable {

    }

    /**
     * dnHostUserId
     */
    public int dnHostUserId;


    /**
     * dnServiceType
     */
    public int dnServiceType;

    /**
     * dnDesc
     */
    public String dnDesc;
}
