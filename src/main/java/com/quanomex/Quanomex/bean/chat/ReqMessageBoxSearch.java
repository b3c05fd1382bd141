/*
 * Message box search request; its page fields have no defaults and sign as 0 when unset.
 */
package com.quanomex.Quanomex.bean.chat;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqMessageBoxSearch extends ReqBase {
    public String dnContent;
    public int dnSearchFor;
    public int dnPage;
    public int dnPageSize;
}
