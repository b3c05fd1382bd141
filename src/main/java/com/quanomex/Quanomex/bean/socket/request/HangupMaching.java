/*
 * Request payload holding a peer user id and an audio chat id.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class HangupMaching implements ISetDataTransPacket {

	/**
	 * dnAgUserId
	 */
	public int dnAgUserId;


	/**
	 * dnAudioChatId
	 */
	public long dnAudioChatId;

}
