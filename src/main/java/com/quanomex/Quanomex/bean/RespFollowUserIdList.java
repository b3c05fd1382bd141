/*
 * Response listing the user ids that the current user follows.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespFollowUserIdList {
	public List<Integer> dnMyFollowList;

}
