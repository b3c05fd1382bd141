/*
 * Request extending ReqBase that carries a list of tab ids.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.List;

public class ReqAddCustomTabs extends ReqBase {

    public List<Integer> dnTabIds;
}
