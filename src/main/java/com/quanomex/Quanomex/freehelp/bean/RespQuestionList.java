/*
 * Response wrapper whose dnList carries the QuestionBean entries; nothing here keeps it non-null.
 */
package com.quanomex.Quanomex.freehelp.bean;

import java.util.List;

public class RespQuestionList {

	public List<QuestionBean> dnList;

	public RespQuestionList() {
		super();
	}

}
