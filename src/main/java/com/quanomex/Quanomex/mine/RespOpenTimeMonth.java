/*
 * Response holding MonthScheduleBean entries, starting as an empty list.
 */
package com.quanomex.Quanomex.mine;

import java.util.ArrayList;
import java.util.List;

public class RespOpenTimeMonth {
	public List<MonthScheduleBean> dnMonthDays = new ArrayList<>();
}
