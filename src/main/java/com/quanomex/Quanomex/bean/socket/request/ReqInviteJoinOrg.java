/*
 * Request payload pairing an organization id with dnAgree, 0 or 1.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqInviteJoinOrg implements ISetDataTransPacket {


    /**
     * dnOrgId
     */
    public long dnOrgId;


    /**
     * dnAgree
     */
    public int dnAgree;  //等于0：拒绝，等于1：同意

}
