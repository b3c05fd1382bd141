/*
 * Holds one tag as Gson maps it from the server's tab lists. SecondTagActivity shows dnTabName and
 * posts dnAreaId when saving.
 */
package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so list lookups and removals match the same instance
 * only.
 */
public class SecondTagModel implements Serializable {

    private int dnAreaId;

    private String dnTabName;

    private String dnUserId;

    private  int id;

    /**
     * Starts at 0. SecondTagActivity neither reads nor sets it.
     */
    private int  selected = 0;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getDnAreaId() {
        return dnAreaId;
    }

    public void setDnAreaId(int dnAreaId) {
        this.dnAreaId = dnAreaId;
    }

    public String getDnTabName() {
        return dnTabName;
    }

    public void setDnTabName(String dnTabName) {
        this.dnTabName = dnTabName;
    }

    public String getDnUserId() {
        return dnUserId;
    }

    public void setDnUserId(String dnUserId) {
        this.dnUserId = dnUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
