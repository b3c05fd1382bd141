/*
 * Response holding a list of schedule periods as ScheduleBean entries.
 */
package com.quanomex.Quanomex.mine;

import java.util.List;

public class RespOpenTime {
	public List<ScheduleBean> dnPeriods;
}
