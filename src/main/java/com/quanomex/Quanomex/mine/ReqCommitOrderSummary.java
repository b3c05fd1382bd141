/*
 * Request body for submitting an order's summary text with a list of image URLs, checked by
 * checkError before sending.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ReqCommitOrderSummary extends ReqBase {
	/**
	 * order id
	 */
	public long dnOrderId;
	/**
	 * 提交内容
	 */
	public String dnContent;
	/**
	 * 图片list
	 */
	public List<String> dnImgUrls;

	/**
	 * Both constructors start the content as an empty string and the image list as an empty list,
	 * so checkError reports an error until content is set.
	 */
	public ReqCommitOrderSummary(long orderId) {
		this.dnOrderId = orderId;
		dnContent = "";
		dnImgUrls = new ArrayList<>();
	}

	public ReqCommitOrderSummary() {
		dnContent = "";
		dnImgUrls = new ArrayList<>();
	}

	/**
	 * Only the content is checked; an empty image list does not count as an error.
	 */
	public boolean checkError() {
		return TextUtils.isEmpty(dnContent);
	}
}
