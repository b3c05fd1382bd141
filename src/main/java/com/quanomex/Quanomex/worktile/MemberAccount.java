/*
 * Holds one page of account detail entries read from a server response, where each entry has a
 * signed amount in hundredths, a creation time in milliseconds and several text fields. Each entry
 * formats its amount as a signed two-decimal string and turns a timestamp into a month label such
 * as "3月". It does this with its own Calendar, which every month method resets before reading.
 * Entries built with the one-argument constructor are month header rows, marked by isTitle, and
 * carry their label in dnDetailTitle.
 */
package com.quanomex.Quanomex.worktile;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class MemberAccount {
    /**
     * dnCountAmount : 0
     * dnCreateTime : 0
     * dnDetailTitle : string
     * dnDetailType : string
     * dnRealName : string
     * dnUserId : 0
     */

    private List<MemberAccountListBean> dnAmountlist;

    public List<MemberAccountListBean> getDnAmountlist() {
        return dnAmountlist;
    }

    public void setDnAmountlist(List<MemberAccountListBean> dnAmountlist) {
        this.dnAmountlist = dnAmountlist;
    }


    /**
     * One list row: either a real account entry, filled through its setters, or a month header
     * built from a label.
     */
    public static class MemberAccountListBean {
        private int dnCountAmount;
        private long dnCreateTime;
        private String dnDetailTitle;
        private String dnDetailType;
        private String dnRealName;
        private int dnUserId;
        /**
         * Set to true only by the String constructor. The list adapter uses it to choose the
         * header layout over the entry layout.
         */
        public boolean isTitle;
        /**
         * Scratch calendar owned by this entry. getCurrentMonth, getTitle and newTitle each set
         * its time before getMonth reads it, so no call depends on an earlier one.
         */
        private Calendar calendar;

        /**
         * Builds a header row: the label goes in dnDetailTitle, while the amount, time and user id
         * keep their zero defaults.
         */
        public MemberAccountListBean(String dnDetailTitle) {
            this.dnDetailTitle = dnDetailTitle;
            isTitle = true;
            calendar = Calendar.getInstance();
        }

        public MemberAccountListBean() {
            calendar = Calendar.getInstance();
        }

        public int getDnCountAmount() {
            return dnCountAmount;
        }

        public void setDnCountAmount(int dnCountAmount) {
            this.dnCountAmount = dnCountAmount;
        }

        public long getDnCreateTime() {
            return dnCreateTime;
        }

        public void setDnCreateTime(long dnCreateTime) {
            this.dnCreateTime = dnCreateTime;
        }

        public String getDnDetailTitle() {
            return dnDetailTitle;
        }

        public void setDnDetailTitle(String dnDetailTitle) {
            this.dnDetailTitle = dnDetailTitle;
        }

        public String getDnDetailType() {
            return dnDetailType;
        }

        public void setDnDetailType(String dnDetailType) {
            this.dnDetailType = dnDetailType;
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

        public String getAmount() {
            // dnCountAmount is read as hundredths, since BigDecimal.valueOf(x, 2) divides by 100.
            // For -500 the result is "-5.00", the "0" makes it "-5.000", and the trim gives
            // "-5.00". Zero gets no sign and ends as "0.00".
            String amount = (dnCountAmount >0 ? "+" :"") + BigDecimal.valueOf(dnCountAmount, 2).toPlainString() + "0";

            // The appended "0" leaves three decimals, so the extra digit is dropped: 1234 gives
            // "+12.340", which becomes "+12.34".
            if (amount.indexOf(".") + 3 < amount.length()) {
                amount = amount.substring(0, amount.length() - 1);
            }
            return amount;
        }


        public String getCurrentMonth() {
            // Uses the device's current time rather than the entry's own time.
            calendar.setTimeInMillis(System.currentTimeMillis());
            return getMonth();
        }

        public String getTitle() {
            // Month label of this entry's creation time. The detail screen uses this text both as
            // the header label and as the key for finding an existing header.
            calendar.setTimeInMillis(dnCreateTime);
            return getMonth();
        }

        /**
         * Compares only Calendar.MONTH, not the year. Entries from January of two different years
         * therefore give false.
         */
        public boolean newTitle(MemberAccountListBean other) {
            calendar.setTimeInMillis(other.dnCreateTime);
            int monthA = calendar.get(Calendar.MONTH);
            calendar.setTimeInMillis(dnCreateTime);
            int monthB = calendar.get(Calendar.MONTH);
            return monthA != monthB;
        }


        /**
         * Calendar.MONTH counts from 0, so case 0 gives "1月" and case 11 gives "12月". Any value
         * outside 0 to 11 returns the empty string.
         */
        private String getMonth() {
            String s = "";
            switch (calendar.get(Calendar.MONTH)) {
                case 0:
                    s = "1月";
                    break;
                case 1:
                    s = "2月";

                    break;
                case 2:
                    s = "3月";

                    break;
                case 3:
                    s = "4月";

                    break;
                case 4:
                    s = "5月";

                    break;
                case 5:
                    s = "6月";

                    break;
                case 6:
                    s = "7月";
                    break;
                case 7:
                    s = "8月";
                    break;
                case 8:
                    s = "9月";
                    break;
                case 9:
                    s = "10月";
                    break;
                case 10:
                    s = "11月";
                    break;
                case 11:
                    s = "12月";
                    break;
            }
            return s;
        }


    }
}
