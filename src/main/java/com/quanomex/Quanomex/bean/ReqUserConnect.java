/*
 * User identity packet with user id, token, role and account id; it implements ISetDataTransPacket
 * instead of extending ReqBase.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqUserConnect implements ISetDataTransPacket{

	public int dnUserId;
	
	public String dnToken;
	
	public int dnRole;
	
	public int dnAccountId;
}
