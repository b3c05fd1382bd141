/*
 * Paged search of area elements by an areas string and a keyword.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqSearchAreaElements extends ReqListBase{
	
	public String areas;

	public String dnKeyWord;
	
}
