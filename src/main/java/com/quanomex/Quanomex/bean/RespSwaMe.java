/*
 * Response listing the users in a care list.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespSwaMe {
	public List<UserBean> dnCareList;
}
