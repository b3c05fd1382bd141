/*
 * Request extending ReqBase naming a feed id plus a user id and token.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqDeleteFeed extends ReqBase {
    public long dnFeedId;
    public int dnUserId;
    public String dnToken;

}
