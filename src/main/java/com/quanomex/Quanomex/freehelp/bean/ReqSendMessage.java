/*
 * Request that adds a message string, two integer codes and an audio length to ReqBase.
 */
package com.quanomex.Quanomex.freehelp.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSendMessage extends ReqBase {

	public String dnMsg;
	public int dnTrouble;
	public int dnTp;

	public int dnAudioLength;
}
