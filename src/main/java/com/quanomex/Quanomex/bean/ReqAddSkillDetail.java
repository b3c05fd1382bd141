/*
 * Request with an area id and a list of item strings, which starts empty rather than null.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

import java.util.ArrayList;
import java.util.List;

public class ReqAddSkillDetail extends ReqBase{

    public int dnAreaId;
    public List<String> dnAreaItems = new ArrayList<>();
}
