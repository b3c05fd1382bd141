/*
 * Request to change one profile item: the item name and its new value as a string.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

/**
 * 修改个人资料api接口参数
 */

public class ReqUpdateUserInfo extends ReqBase{
	
	public String dnItem;//修改项
	public String dnItemStr;//修改值

}
