/*
 * List request that adds one integer field, dnSoulId, to ReqListBase.
 */
package com.quanomex.Quanomex.freehelp.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqQuestionList extends ReqListBase {

	public int dnSoulId;

}
