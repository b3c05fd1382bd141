package com.quanomex.Quanomex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static date and time formatting helpers; the shared formatters below are SimpleDateFormat, which
 * is not thread-safe, so each must be used from one thread at a time.
 */
public class DateUtils
{

	private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private static SimpleDateFormat mDateFormatyyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * mill converts seconds to milliseconds; s_mill, hour and minu are counted in seconds and feed
	 * converTime2HHmmss, which takes seconds, e.g. hour = 3600.
	 */
	public final static long mill = 1000;
	
	public final static long s_mill = 1;
	
	public final static long hour = 60 * 60;
	
	private final static long minu = 60; 
	
	
	/**
	 * 十二星座
	 */
	private static final String[] starArr = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * 时间
	 */
	private static final int[] DayArr = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	
	
	/**
	 * dateTime is epoch milliseconds; a time in the future clamps to 0 and shows as "刚刚". Example:
	 * 90 minutes ago gives 5400000 / 3600000 = "1小时前".
	 */
	public static String getIntervalTimeString(long dateTime)
	{
		final long currentTime = System.currentTimeMillis();
		// The default zone's offset is added to epoch millis, so this is the milliseconds elapsed
		// since the last local midnight.
		final long offsetTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (24 * 60 * 60 * 1000);// 计算偏移时间
		long longTime = currentTime - dateTime;
		
		if(longTime < 0){
			longTime = 0;
		}

		if (longTime < 60*1000)
		{
			return "刚刚";
		}
		else if (longTime < 60 * 60 * 1000)
		{
			return (longTime / (60 * 1000)) + "分钟前";
		}
		else if (longTime < 24 * 60 * 60 * 1000)
		{
			return (longTime / (60 * 60 * 1000)) + "小时前";
		}
		else if (longTime < offsetTime + 24 * 60 * 60 * 1000)
		{
			return "昨天 " + mTimeFormat.format(dateTime);
		}
		else if (longTime < offsetTime + 2 * 24 * 60 * 60 * 1000)
		{
			return "前天 " + mTimeFormat.format(dateTime);
		}
		else
		{
			return mDateFormat.format(dateTime);
		}
	}

	
	/**
	 * 筛选时间范围Date
	 * 
	 * @param value
	 * @return
	 */
	public static String[] getScheduleTimeString(int value)
	{

		String time = null;
		// value is a half-hour slot 0 to 47, e.g. 27 returns {"13:30", "14:00"}; any other value
		// leaves time null and split throws NullPointerException.
		switch (value)
		{
			case 0:
				time = "00:00-00:30";
				break;
			case 1:
				time = "00:30-01:00";
				break;
			case 2:
				time = "01:00-01:30";
				break;
			case 3:
				time = "01:30-02:00";
				break;
			case 4:
				time = "02:00-02:30";
				break;
			case 5:
				time = "02:30-03:00";
				break;
			case 6:
				time = "03:00-03:30";
				break;
			case 7:
				time = "03:30-04:00";
				break;
			case 8:
				time = "04:00-04:30";
				break;
			case 9:
				time = "04:30-05:00";
				break;
			case 10:
				time = "05:00-05:30";
				break;
			case 11:
				time = "05:30-06:00";
				break;
			case 12:
				time = "06:00-06:30";
				break;
			case 13:
				time = "06:30-07:00";
				break;
			case 14:
				time = "07:00-07:30";
				break;
			case 15:
				time = "07:30-08:00";
				break;
			case 16:
				time = "08:00-08:30";
				break;
			case 17:
				time = "08:30-09:00";
				break;
			case 18:
				time = "09:00-09:30";
				break;
			case 19:
				time = "09:30-10:00";
				break;
			case 20:
				time = "10:00-10:30";
				break;
			case 21:
				time = "10:30-11:00";
				break;
			case 22:
				time = "11:00-11:30";
				break;
			case 23:
				time = "11:30-12:00";
				break;
			case 24:
				time = "12:00-12:30";
				break;
			case 25:
				time = "12:30-13:00";
				break;
			case 26:
				time = "13:00-13:30";
				break;
			case 27:
				time = "13:30-14:00";
				break;
			case 28:
				time = "14:00-14:30";
				break;
			case 29:
				time = "14:30-15:00";
				break;
			case 30:
				time = "15:00-15:30";
				break;
			case 31:
				time = "15:30-16:00";
				break;
			case 32:
				time = "16:00-16:30";
				break;
			case 33:
				time = "16:30-17:00";
				break;
			case 34:
				time = "17:00-17:30";
				break;
			case 35:
				time = "17:30-18:00";
				break;
			case 36:
				time = "18:00-18:30";
				break;
			case 37:
				time = "18:30-19:00";
				break;
			case 38:
				time = "19:00-19:30";
				break;
			case 39:
				time = "19:30-20:00";
				break;
			case 40:
				time = "20:00-20:30";
				break;
			case 41:
				time = "20:30-21:00";
				break;
			case 42:
				time = "21:00-21:30";
				break;
			case 43:
				time = "21:30-22:00";
				break;
			case 44:
				time = "22:00-22:30";
				break;
			case 45:
				time = "22:30-23:00";
				break;
			case 46:
				time = "23:00-23:30";
				break;
			case 47:
				time = "23:30-24:00";
				break;
		}

		String[] timeSpace = time.split("-");
		return timeSpace;
	}

	
	/**
	 * Milliseconds to mm:ss; minutes are not wrapped at 60, so 3725000 gives "62:05".
	 */
	public static String convertTime(long time)
	{
		int m = (int) (time / 1000 / 60);
		int s = (int) (time / 1000 % 60);

		String mStr = String.valueOf(m);

		String sStr = String.valueOf(s);

		if (mStr.length() == 1)
			mStr = "0" + mStr;

		if (sStr.length() == 1)
			sStr = "0" + sStr;

		return mStr + ":" + sStr;
	}

	
	/**
	 * Milliseconds to HH:mm:ss, e.g. 3725000 gives "01:02:05"; hours of 100 or more print in full.
	 */
	public static String convertTimeToHHmmss(long time)
	{
		int h = (int) (time / 1000 / 3600);
		int m = (int) (time / 1000 / 60 % 60);
		int s = (int) (time / 1000 % 60);
		
		String HStr = String.valueOf(h);
		
		String mStr = String.valueOf(m);

		String sStr = String.valueOf(s);

		if (mStr.length() == 1)
			mStr = "0" + mStr;

		if (sStr.length() == 1)
			sStr = "0" + sStr;
		
		if (HStr.length() == 1)
			HStr = "0" + HStr;

		return HStr + ":" + mStr + ":" + sStr;
	}

	

	/**
	 * Takes seconds, not milliseconds: 3725 gives "01:02:05".
	 */
	public static String converTime2HHmmss(long time)
	{
		long thour = (time / hour);
		long tminu = ((time % hour) / minu);
		long tsec = (((time % hour) % minu) / s_mill);
		return String.format("%s:%s:%s", thour < 10 ? "0" + thour : thour, tminu < 10 ? "0" + tminu : tminu, tsec < 10 ? "0" + tsec : tsec);
	}
	
	/**
	 * A new formatter per call, so these methods do not share state between threads; all use the
	 * default time zone.
	 */
	public static String convertTime2yyyyMMddHHmmss(long time){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date(time));
	}


	public static String convertTime2yyyyMMdd(long time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(time));
	}

	
	public static String convertTime2yyyyMMddHHmmssWithChar(long time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}

	public static String convertTime2MMddWithChar(long time){
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return format.format(new Date(time));
	}
	
	public static String convertTime2yyyyMMddHHmm(long time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}
	
    /**
     * Uses the shared formatter, unlike the convertTime2 methods above.
     */
    public static String getCurrentDay4yyyy_MM_dd(long time)
    {
    	return mDateFormatyyyy_MM_dd.format(new Date(time));
    }
	
	public static String getConstellation(Calendar time)
	{
		// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		return XingZuo.getXingZuoName(month, day);
	}
}
