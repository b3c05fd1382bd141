/*
 * Adds a requesting user id to the inherited identity pair.
 */
package com.quanomex.Quanomex.bean.socket.request;

public class ReqMoreAudioChat extends ReqMyAgainstBase {

    /**
     * dnReqUserId
     */
    public int dnReqUserId;


}
