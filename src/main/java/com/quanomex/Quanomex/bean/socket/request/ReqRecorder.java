/*
 * Request payload holding a target user id and both identities, all public ints.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqRecorder implements ISetDataTransPacket {

    /**
     * dnMyIdentity
     */
    public int dnMyIdentity;

    /**
     * dnDirUserId
     */
    public int dnDirUserId;

    /**
     * dnAgainstIdentity
     */
    public int dnAgainstIdentity;


}
