/*
 * Response listing transaction detail entries.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespTransList {
	
	public List<TransDetailBean> detailList;
}
