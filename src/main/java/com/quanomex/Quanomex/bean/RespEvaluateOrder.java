/*
 * Order rating data deserialized by fastjson. The four average fields are bound to short JSON keys
 * through JSONField. The getters turn the star values into display strings with the "分" suffix,
 * and getOverall turns the overall star count into a word.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

public class RespEvaluateOrder {

	public long dnOrderId;
	
	public int dnRateStar;
	
	public String dnOrderContent;
	
	@JSONField(name="dnFWPJ")
	public float avgStar;
	
	@JSONField(name="dnZXXG")
	public float avgEffectStar;

	@JSONField(name="dnXYSD")
	public float avgSpeedStar;

	@JSONField(name="dnFWTD")
	public float avgAttitudeStar;

	public int dnRespSpeedStar;
	
	public int dnDoesWorkStar;
	
	public int dnRespServiceStar;
	
	public RespEvaluateOrder() {
		// Starts at 1 instead of 0, so getAvgScore shows "1.0分" when no average arrives.
		avgStar = 1;
	}
	
	public String getOverall() {
		
		String str = "好评";
		
		// Maps star counts 1 to 5 to a word; 0, negative values and values above 5 keep the
		// default "好评".
		switch (dnRateStar) {
		case 1:
			str ="差评";
			break;
		case 2:
			str = "较差";
			break;
		case 3:
			str = "一般";
			break;
		case 4:
			str = "较好";
			break;
		case 5:
			str = "好评";
			break;
		}
		return str;
	}
	
	public String getAvgScore() {
		
		// The float is widened to an exact BigDecimal and rounded half-up to one decimal: 4.25f is
		// exact and gives 4.3, so the result is "4.3分".
		float f1 = new BigDecimal(avgStar).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();  
		
		return f1 + "分";
		
	}
	
	public String getSpeedAvgScore() {
		// Not rounded; the float text is used as is, so 4.0f gives "4.0分".
		return avgSpeedStar + "分";
	}
	
	public String getAttitudeAvgScore() {
		return avgAttitudeStar + "分";
	}
	
	public String getEffectAvgScore() {
		return avgEffectStar + "分";
		
	}
	
}
