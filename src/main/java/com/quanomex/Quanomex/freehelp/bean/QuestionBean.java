/*
 * Serializable holder for one entry of a question list; every field is a public boxed type, so any
 * of them may be null.
 */
package com.quanomex.Quanomex.freehelp.bean;

import java.io.Serializable;

public class QuestionBean implements Serializable {

	public Long id;
	public Integer dnUserId;
	public Integer dnAlen;
	public String dnMsg;
	public Integer dnTp;
	public Integer dnTrouble;
	public Boolean dnReply;
	public Long dnPubTime;

	public QuestionBean() {
		super();
	}

}
