/*
 * Profile submission carrying the account id, nickname, sex, age, heart text and audio, emotion,
 * head image, role, and two switch flags for head and heart.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSubinfo extends ReqBase {
	public int dnAccountId;
	public String dnNickName;
	public int dnSex;
	public int dnAge;
	public String dnHeart;
	public int dnEmotion;
	public String dnHeartAudio;
	public int dnHeadImg;
	public int dnRole;
	public int dnHeadSwitch;
	public int dnHeartSwitch;
}
