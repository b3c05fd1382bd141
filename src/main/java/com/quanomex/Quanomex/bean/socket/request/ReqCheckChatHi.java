/*
 * Request payload naming a target user together with both sides' identities.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqCheckChatHi implements ISetDataTransPacket {

	public int dnMyIdentity; // 我的身份

	public int dnDirUserId;

	public int dnAgainstIdentity; // 对方身份
}
