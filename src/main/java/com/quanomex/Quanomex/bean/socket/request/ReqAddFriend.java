/*
 * Request payload carrying only one target user id, dnAgUserId.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqAddFriend implements ISetDataTransPacket {

	/**
	 * dnAgUserId
	 */
	public int dnAgUserId;
}
