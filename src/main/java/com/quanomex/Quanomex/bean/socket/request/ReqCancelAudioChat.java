package com.quanomex.Quanomex.bean.socket.request;

/**
 * Adds nothing over ReqAudioChat except its own dnDirUserId field, which its getter reads.
 */
public class ReqCancelAudioChat extends ReqAudioChat {

	/**
	 * dnDirUserId
	 */
	public int dnDirUserId;

	@Override
	public int getDnDirUserId() {
		return dnDirUserId;
	}

	@Override
	public void runImpl() throws Throwable {

	}
}
