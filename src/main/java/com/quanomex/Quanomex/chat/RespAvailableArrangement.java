/*
 * A response holding AvailableArrangementBean items, whose list starts empty rather than null.
 */
package com.quanomex.Quanomex.chat;

import java.util.ArrayList;
import java.util.List;

public class RespAvailableArrangement {
    public List<AvailableArrangementBean> dnList = new ArrayList<AvailableArrangementBean>();
}
