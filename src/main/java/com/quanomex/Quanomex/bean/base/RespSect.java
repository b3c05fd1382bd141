/*
 * Response bean that carries a list of SectBean entries in schoolList.
 */
package com.quanomex.Quanomex.bean.base;

import com.quanomex.Quanomex.bean.SectBean;

import java.util.List;

public class RespSect {

    public List<SectBean> schoolList;
}
