/*
 * Static click-timing helpers that share a 1000 ms window. Their state is static, so every caller
 * in the process shares it.
 */
package com.quanomex.Quanomex.utils;

import android.util.Log;

/***
 * 点击时的时间缀工具
 */
public class ClickUtils {

	private static int count = 0;
	private static long time;
	private static long lastClickTime;
	private final static long SPACE_TIME = 1000;

	public static void initLastClickTime(){
		lastClickTime = 0;
	}
	/**
	 * 防止按钮快速点击(1秒只能点击一次)
	 */
	public synchronized static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A lastClickTime of 0, at start or after initLastClickTime, lets the click through. For
		// example, clicks at 5000 and 5800 ms report the second as a double click, and
		// lastClickTime stays 5000.
		if (lastClickTime > 0 && timeD < SPACE_TIME) {
			Log.v("isFastDoubleClick", "短时间内按钮多次触发");
			return true;
		}
		lastClickTime = time;
		return false;
	}
	/**
	 * 彩蛋1.自定义连续点击，触发彩蛋。
	 */
	public static boolean isCaidan(){
		// The time is taken at the first call of each group of three. The third call resets the
		// count and returns true only if it came within 1000 ms of the first.
		if (count==0){
			time = System.currentTimeMillis();
		}
		count++;
		if (count>=3){
			count=0;
			long time2 = System.currentTimeMillis();
			if (time2-time<SPACE_TIME){
				return true;
			}
		}
		return false;
	}

}
