/*
 * Names the requesting user and an action code on top of the inherited identity pair, each field
 * with a getter and setter; runImpl is empty.
 */
package com.quanomex.Quanomex.bean.socket.request;

public class ReqProcAudioChat extends ReqMyAgainstBase {

    public void runImpl() throws Throwable {

    }

    /**
     * dnReqUserId
     */
    public int dnReqUserId;

    public int getDnReqUserId() {
        return dnReqUserId;
    }

    public void setDnReqUserId(int dnReqUserId) {
        this.dnReqUserId = dnReqUserId;
    }

    /**
     * dnAction
     */
    public int dnAction; // 1 同意 0 拒绝

    public int getDnAction() {
        return dnAction;
    }

    public void setDnAction(int dnAction) {
        this.dnAction = dnAction;
    }

}
