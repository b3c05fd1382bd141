/*
 * Holds one schedule day, a date string and a flag; getDay returns the text after the last hyphen,
 * so "a-b-c" gives "c", and an empty or hyphen-less date gives "".
 */
package com.quanomex.Quanomex.mine;

import com.gardeno.tool.TextUtils;

public class MonthScheduleBean {


	public String dnDate;
	public boolean dnHas;

	public String getDay() {
		String day = "";
		if (TextUtils.isEmpty(dnDate) || !dnDate.contains("-")) {
			return day;
		} else {
			String[] split = dnDate.split("-");
			return split[split.length - 1];
		}

	}
}
