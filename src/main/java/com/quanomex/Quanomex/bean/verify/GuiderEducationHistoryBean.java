/*
 * Holds one education entry whose dates use the same 年月 scheme as the other history beans. The
 * setters turn YYYY-MM into YYYY年MM月, keep 至今 in endDate, and store the current month in
 * realEndDate. dateError parses startDate and realEndDate with dateFormat. Unlike the other beans,
 * check accepts a completely blank entry as well as a fully filled one, and dateError reports a
 * half-filled date range as an error.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuiderEducationHistoryBean {
    private String startDate = "";
    private String endDate = "";  //至今，YYYY-MM
    //用于记录实际的日期
    private String realEndDate = "";
    public String schoolName = "";  //学校名字
    public String professionName = ""; //专业名字
    public String degree = "";  //学历
    public String url = "";  //学历证明照片url
    /**
     * Parsing is reached only when all six fields are empty, because each earlier isEmpty test
     * short-circuits otherwise. Parsing an empty string throws ParseException, which leaves tag at
     * its initial true. So a blank entry and a fully filled entry pass, and a partly filled one
     * returns false, for example a school name with no degree.
     */
    @JSONField(serialize = false)
    public boolean check(){
        boolean tag = true;
        try {
            tag = (TextUtils.isEmpty(this.startDate)
                    && TextUtils.isEmpty(this.endDate)
                    && TextUtils.isEmpty(this.schoolName)
                    && TextUtils.isEmpty(this.professionName)
                    && TextUtils.isEmpty(this.degree)
                    && TextUtils.isEmpty(this.url)
                    && dateFormat.parse(this.realEndDate).after(dateFormat.parse(this.startDate)))
                    || !TextUtils.isEmpty(this.startDate)
                    && !TextUtils.isEmpty(this.endDate)
                    && !TextUtils.isEmpty(this.schoolName)
                    && !TextUtils.isEmpty(this.professionName)
                    && !TextUtils.isEmpty(this.degree)
                    && !TextUtils.isEmpty(this.url);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tag;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * A dash-free value is stored as given, and empty input becomes an empty string, so startDate
     * keeps its "" default shape.
     */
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
     * At 至今, Calendar.MONTH counts from 0, so a month index of 0 is written as 1月, which
     * dateFormat parses as the first month of the current year.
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
     * Starts from true, so if either date is set but one of them cannot be parsed, for instance
     * when endDate is left empty, the caught exception leaves an error reported. Only when both
     * dates are empty does it return false without parsing.
     */
    public boolean dateError() {
        boolean tag = true;
        if(!TextUtils.isEmpty(this.startDate) || !TextUtils.isEmpty(this.endDate)) {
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
        } else {
            tag = false;
        }
        return tag;
    }
}
