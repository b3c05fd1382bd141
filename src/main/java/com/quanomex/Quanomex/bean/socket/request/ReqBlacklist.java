/*
 * Request payload pairing a user id with blackType, 0 or 1 as the constants define.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqBlacklist implements ISetDataTransPacket {
	public static final int blackType_cancel = 0; // 取消关注
	public static final int blackType_follow = 1; // 关注

	public int blackUserId; // 对应操作的userid
	public int blackType; // 操作类型
}
