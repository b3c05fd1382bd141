package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;

/**
 * A report reason; its name is what gets sent as dnReportType.
 */
public class ReportModel implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
