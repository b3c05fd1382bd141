/*
 * Request naming a soul id and the period ids to delete; the id list starts empty.
 */
package com.quanomex.Quanomex.mine;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.ArrayList;
import java.util.List;

public class ReqOpenTimeDel extends ReqBase {
    /**
     * soul id
     */
    public int dnSoulId;
    /**
     * 时段id list
     */
    public List<Integer> dnPeriodIdList = new ArrayList<>();
}
