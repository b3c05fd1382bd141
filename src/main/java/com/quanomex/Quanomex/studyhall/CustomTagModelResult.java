package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the dnData object of "customtabs": the user's chosen study-hall tabs.
 */
public class CustomTagModelResult implements Serializable {

    private List<SecondTagModel> tabs = new ArrayList<SecondTagModel>();

    public List<SecondTagModel> getTabs() {
        return tabs == null ? new ArrayList<SecondTagModel>() : tabs;
    }

    public void setTabs(List<SecondTagModel> tabs) {
        this.tabs = tabs;
    }
}
