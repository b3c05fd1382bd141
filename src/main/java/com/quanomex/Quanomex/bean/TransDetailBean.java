/*
 * Represents one row of a transaction list, either an entry with amount, time and type or a month
 * header built by the title constructor. Each instance keeps its own Calendar, which newTitle,
 * getTitle and getCurrentMonth set before getMonth reads the month from it.
 */
package com.quanomex.Quanomex.bean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TransDetailBean {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Shared by all instances; formats a time as month, day, hour and minute.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
    public int dnAmount;
    public String dnDesc;
    public int dnDetailId;
    public long dnDetailTime;
    public int dnDetailType;
    public String dnPayChannel;
    public String dnDetailTitle;
    public boolean isTitle;
    private Calendar calendar;

    public TransDetailBean(){
        calendar = Calendar.getInstance();
    }
    public TransDetailBean(String title){
        dnDetailTitle = title;
        isTitle = true;
        calendar = Calendar.getInstance();
    }

    public String getAmount(){
        // dnAmount is in hundredths: 1234 gives "+12.34", the appended "0" makes "+12.340", and
        // the check below trims it back to two decimals; -500 gives "-5.00" and 0 gives "0.00"
        // with no sign.
        String amount = (dnAmount > 0? "+" : "") + BigDecimal.valueOf(dnAmount, 2).toPlainString() + "0";
        if(amount.indexOf(".") + 3 < amount.length()){
            amount = amount.substring(0,amount.length() - 1);
        }
        return amount;
    }

    public String getDetailTime(){
        return format.format(dnDetailTime);
    }

    /**
     * Compares only the month field, so entries in the same month of different years do not start
     * a new header.
     */
    public boolean newTitle(TransDetailBean last){
        calendar.setTimeInMillis(last.dnDetailTime);
        int lastMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(dnDetailTime);
        int thisMonth = calendar.get(Calendar.MONTH);
        if(lastMonth!= thisMonth){
            return true;
        }
        return false;
    }

    public String getCurrentMonth(){
        calendar.setTimeInMillis(System.currentTimeMillis());
        return getMonth();
    }

    public String getTitle(){
        calendar.setTimeInMillis(dnDetailTime);
        return getMonth();
    }

    /**
     * Reads whatever time the caller last set on calendar and returns the month number followed by
     * 月.
     */
    private String getMonth(){
        String month = "";
        switch (calendar.get(Calendar.MONTH)){
            case Calendar.JANUARY:month = "1月";break;
            case Calendar.FEBRUARY:month = "2月";break;
            case Calendar.MARCH:month = "3月";break;
            case Calendar.APRIL:month = "4月";break;
            case Calendar.MAY:month = "5月";break;
            case Calendar.JUNE:month = "6月";break;
            case Calendar.JULY:month = "7月";break;
            case Calendar.AUGUST:month = "8月";break;
            case Calendar.SEPTEMBER:month = "9月";break;
            case Calendar.OCTOBER:month = "10月";break;
            case Calendar.NOVEMBER:month = "11月";break;
            case Calendar.DECEMBER:month = "12月";break;
        }
        return month;
    }

}
