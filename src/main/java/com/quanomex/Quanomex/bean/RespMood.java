/*
 * Response listing mood entries under the field name areas.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespMood {
  public List<MoodBean> areas;
	
}
