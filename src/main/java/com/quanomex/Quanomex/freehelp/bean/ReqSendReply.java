/*
 * Request that adds a long help id, a message string, an integer dnTp and an audio length to
 * ReqBase.
 */
package com.quanomex.Quanomex.freehelp.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSendReply extends ReqBase {

	public long dnHelpId;
	public String dnMsg;
	public int dnTp;

	public int dnAudioLength;
}
