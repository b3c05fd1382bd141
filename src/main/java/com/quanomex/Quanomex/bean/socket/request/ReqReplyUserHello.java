/*
 * Request payload holding the applying user's id, an agree flag and both identities; TAG is a
 * private field with no getter.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqReplyUserHello implements ISetDataTransPacket {

    private final String TAG = getClass().getSimpleName();


    /**
     * applyUserId
     */
    public int applyUserId;

    /**
     * agree
     */
    public int agree;  // 0 拒绝， 1同意

    /**
     * dnMyIdentity
     */
    public int dnMyIdentity;

    /**
     * dnAgainstIdentity
     */
    public int dnAgainstIdentity;
}
