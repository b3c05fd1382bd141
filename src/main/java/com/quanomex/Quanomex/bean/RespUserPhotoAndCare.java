/*
 * Response with the care list, the care and blog totals, and feed image JSON strings.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespUserPhotoAndCare {
	public List<UserBean> dnCareList;
	public int dnCareTotal;
	public int dnBlogTotal;
	public List<String> dnFeedImgJsonList;
}
