/*
 * Holds one job-history entry with dates in 年月 form plus organisation, contact, proof and post
 * fields. The setters turn YYYY-MM into YYYY年MM月 and resolve 至今 into realEndDate as the current
 * month. check and checkAll parse startDate and realEndDate with dateFormat and require the start
 * to be no later than the end. dateError gives the opposite report for a start that is after the
 * end.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuiderJobHistoryBean {
    private String startDate = "";
    private String endDate = "";  //至今，YYYY-MM
    //用于记录实际的日期
    private String realEndDate;
    /**
     * Neither check nor checkAll looks at this count.
     */
    public int hours=0;  //累计小时

    public String organiser = "";  //工作机构名字
    public String contact = "";  //联系人
    public String contactInfo = ""; //联系方式
    public String url = "";  //证明
    public String post="";  //职务

    /**
     * A start in the same month as the end passes, because only a later start is rejected. A
     * ParseException from either date leaves tag false. contact, contactInfo, url and hours are
     * not required here.
     */
    @JSONField(serialize = false)
    public boolean check(){
        boolean tag = false;
        try {
            tag = !TextUtils.isEmpty(this.startDate)
                    && !TextUtils.isEmpty(this.endDate)
                    && !dateFormat.parse(this.startDate).after(dateFormat.parse(this.realEndDate))
                    && !TextUtils.isEmpty(this.organiser)
                    && !TextUtils.isEmpty(this.post);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return tag;
    }

    /**
     * Applies the same rules as check plus a non-empty url, so an entry without its proof passes
     * check but fails checkAll.
     */
    public boolean checkAll(){
        boolean tag = false;
        try {
            tag = !TextUtils.isEmpty(this.startDate)
                    && !TextUtils.isEmpty(this.endDate)
                    && !dateFormat.parse(this.startDate).after(dateFormat.parse(this.realEndDate))
                    && !TextUtils.isEmpty(this.organiser)
                    && !TextUtils.isEmpty(this.post)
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
     * Only a value containing a dash is rewritten. Empty input becomes "", so check and dateError
     * see it as blank.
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
     * At 至今, Calendar.MONTH counts from 0, so a month index of 11 is written as 12月, which
     * dateFormat parses as the last month of the current year.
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
     * Returns false when either date is blank or cannot be parsed, so callers see an error only
     * for a real start-after-end pair. Normalisation runs first, so a 至今 end is compared against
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
