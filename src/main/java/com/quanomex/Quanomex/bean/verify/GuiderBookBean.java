/*
 * Holds one book entry of the verification form, keeping dates as 年月 text for display and a
 * separate realEndDate for comparison. The setters turn a YYYY-MM input into YYYY年MM月 and map the
 * 至今 marker to the current year and month. canAddNext and check gate the form on filled fields,
 * and dateError parses both dates with dateFormat to flag a start that falls after the end.
 */
package com.quanomex.Quanomex.bean.verify;

import com.gardeno.tool.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuiderBookBean {
    public String name; //书籍名字
    private String startDate;
    private String endDate;  //至今，YYYY-MM
    //用于记录实际的日期
    private String realEndDate;
    /**
     * Reads realEndDate rather than endDate, so it passes only after setEndDate has run with a
     * non-empty value; a whitespace-only name fails because of the trim.
     */
    public boolean canAddNext(){
        return !TextUtils.isEmpty(name.trim()) && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(realEndDate);
    }
    public boolean check(){
        return !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate) && !TextUtils.isEmpty(name.trim());
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        if(TextUtils.isNotEmpty(startDate)) {
            if (startDate.contains("-")) {
                startDate = startDate.replace("-","年") + "月";
            }
        } else {
            startDate = "";
        }
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * For 至今, endDate keeps the marker for display while realEndDate gets the current year and
     * month so it can be parsed; any other dash-free text is copied unchanged into both fields.
     */
    public void setEndDate(String endDate) {
        if(TextUtils.isEmpty(endDate)) {
            this.endDate = "";
            this.realEndDate = "";
        } else {
            if (endDate.contains("-")) {
                this.endDate = endDate.replace("-","年") + "月";
                this.realEndDate = this.endDate;
            } else {
                if (endDate.equals("至今")) {
                    Calendar calendar = Calendar.getInstance();
                    this.endDate = endDate;
                    //Calendar.MONTH 从 0 开始计算，所以要加 1
                    this.realEndDate = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
                } else {
                    this.endDate = endDate;
                    this.realEndDate = this.endDate;
                }
            }
        }
    }

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
    /**
     * Returns true only when both dates are set, both parse, and the start month is after the end
     * month. Equal months, a blank date or a ParseException all give false. The setters run again
     * first so that raw YYYY-MM values and 至今 are normalised, which also refreshes realEndDate to
     * the month at call time.
     */
    public boolean dateError() {
        boolean tag = false;
        if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            if (this.startDate.contains("-")) {
                setStartDate(this.startDate);
            }
            if (this.endDate.contains("-") || this.endDate.equals("至今")) {
                setEndDate(this.endDate);
            }
            try {
                Date date1 = dateFormat.parse(this.startDate);
                Date date2 = dateFormat.parse(this.realEndDate);
                tag = date1.after(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return tag;
    }
}
