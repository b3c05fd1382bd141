/*
 * Holds one training-course entry with 年月 dates, a course name and an organiser. setStartDate and
 * setEndDate turn YYYY-MM into YYYY年MM月 and keep a parseable realEndDate, mapping 至今 to the
 * current year and month. check and dateError both parse startDate and realEndDate with
 * dateFormat: check requires the start to be no later than the end, and dateError reports the
 * opposite.
 */
package com.quanomex.Quanomex.bean.verify;

import com.alibaba.fastjson.annotation.JSONField;
import com.gardeno.tool.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuiderTrainingHistoryBean {
    private String startDate;
    private String endDate;  //至今，YYYY-MM
    //用于记录实际的日期
    private String realEndDate;
    public String courseName;  //课程名字
    public String organiser;  //组织者
    /**
     * No field has an initializer, so an entry becomes valid only after both setters have run and
     * both names are filled. A start equal to the end month passes, and a ParseException leaves
     * the result false.
     */
    @JSONField(serialize = false)
    public boolean check(){
        boolean tag = false;
        try {
            tag = !TextUtils.isEmpty(this.startDate)
                    && !TextUtils.isEmpty(this.endDate)
                    && !dateFormat.parse(this.startDate).after(dateFormat.parse(this.realEndDate))
                    && !TextUtils.isEmpty(this.courseName)
                    && !TextUtils.isEmpty(this.organiser);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tag;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * This is only the first step of conversion: a dash-free value is stored as given, and empty
     * input becomes an empty string.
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
     * realEndDate mirrors endDate except for 至今, where it becomes the current year and month with
     * Calendar.MONTH shifted up by one.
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
     * Gives false for blank or unparseable dates. The setters run again first, so a 至今 end is
     * measured at the current month.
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
