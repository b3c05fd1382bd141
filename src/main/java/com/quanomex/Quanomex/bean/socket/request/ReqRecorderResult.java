/*
 * Request payload holding the requesting user, both identities and an action code, all public ints
 * left at 0 until set.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqRecorderResult implements ISetDataTransPacket {

    /**
     * dnReqUserId
     */
    public int dnReqUserId;


    /**
     * dnMyIdentity
     */
    public int dnMyIdentity;


    /**
     * dnAgainstIdentity
     */
    public int dnAgainstIdentity;


    /**
     * dnAction
     */
    public int dnAction;

}
