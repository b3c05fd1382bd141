/*
 * Request payload carrying a single user id, dnUserId.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqMatching implements ISetDataTransPacket {

	/**
	 * dnUserId
	 */
	public int dnUserId;


}
