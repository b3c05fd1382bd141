package com.quanomex.Quanomex.utils;

/**
 * Western zodiac sign names.
 */
public class XingZuo {

    /** Day of the month on which each month's second sign starts (January first). */
    private static final int[] START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /** The sign a month starts in, then the one from START_DAY on (index month and month + 1). */
    private static final String[] NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * @param month zero-based month (Calendar.MONTH: January is 0)
     * @param day   day of the month
     */
    public static String getXingZuoName(int month, int day) {
        if (month < 0 || month > 11) {
            return "";
        }
        return day < START_DAY[month] ? NAMES[month] : NAMES[month + 1];
    }
}
