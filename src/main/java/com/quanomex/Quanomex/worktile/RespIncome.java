/*
 * Plain bean for a reply that holds a status code, a remaining amount as an int, an organization
 * total and a list of per-user amount rows. Each field has a getter and setter pair. Four fields
 * are typed Object, so they keep whatever value is assigned without a declared structure, and
 * readers must cast them. The nested total and row types are static, so they can be created
 * without an enclosing RespIncome.
 */
package com.quanomex.Quanomex.worktile;

import java.util.List;

public class RespIncome {

    /**
     * Declared as Object, so no shape is enforced here; readers must check or cast whatever value
     * was stored.
     */
    private Object dnDoclist;
    private Object dnOrgDocInfo;
    private Object dnOrganization;
    private Object dnUselist;
    private int status;
    private DnOrgAmount dnOrgAmount;
    /**
     * This remaining amount is an int, while the organization total and the row amounts are
     * strings.
     */
    private int dnRestAmount;
    private List<DnAmountlistBean> dnAmountlist;

    public Object getDnDoclist() {
        return dnDoclist;
    }

    public void setDnDoclist(Object dnDoclist) {
        this.dnDoclist = dnDoclist;
    }

    public Object getDnOrgDocInfo() {
        return dnOrgDocInfo;
    }

    public void setDnOrgDocInfo(Object dnOrgDocInfo) {
        this.dnOrgDocInfo = dnOrgDocInfo;
    }

    public Object getDnOrganization() {
        return dnOrganization;
    }

    public void setDnOrganization(Object dnOrganization) {
        this.dnOrganization = dnOrganization;
    }

    public Object getDnUselist() {
        return dnUselist;
    }

    public void setDnUselist(Object dnUselist) {
        this.dnUselist = dnUselist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DnAmountlistBean> getDnAmountlist() {
        return dnAmountlist;
    }

    public void setDnAmountlist(List<DnAmountlistBean> dnAmountlist) {
        this.dnAmountlist = dnAmountlist;
    }

    public DnOrgAmount getDnOrgAmount() {
        return dnOrgAmount;
    }

    public void setDnOrgAmount(DnOrgAmount dnOrgAmount) {
        this.dnOrgAmount = dnOrgAmount;
    }

    public int getDnRestAmount() {
        return dnRestAmount;
    }

    public void setDnRestAmount(int dnRestAmount) {
        this.dnRestAmount = dnRestAmount;
    }

    /**
     * Holds one total amount as a string, so it must be parsed before any arithmetic.
     */
    public static class DnOrgAmount {

        private String dnCountAmount;

        public String getDnCountAmount() {
            return dnCountAmount;
        }

        public void setDnCountAmount(String dnCountAmount) {
            this.dnCountAmount = dnCountAmount;
        }
    }

    /**
     * One row: an amount string, a creation time string, and the real name and user id the row
     * belongs to.
     */
    public static class DnAmountlistBean {

        private String dnCountAmount;
        private String dnCreateTime;
        private String dnRealName;
        private int dnUserId;

        public String getDnCountAmount() {
            return dnCountAmount;
        }

        public void setDnCountAmount(String dnCountAmount) {
            this.dnCountAmount = dnCountAmount;
        }

        public String getDnCreateTime() {
            return dnCreateTime;
        }

        public void setDnCreateTime(String dnCreateTime) {
            this.dnCreateTime = dnCreateTime;
        }

        public String getDnRealName() {
            return dnRealName;
        }

        public void setDnRealName(String dnRealName) {
            this.dnRealName = dnRealName;
        }

        public int getDnUserId() {
            return dnUserId;
        }

        public void setDnUserId(int dnUserId) {
            this.dnUserId = dnUserId;
        }
    }
}
