/*
 * Request to save a voice file record, with the parties' ids, a time, the audio length, the URL
 * and the file name.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqSaveVoiceFile extends ReqBase{
	
	public int dnMy;
	public int dnConsumerId;
	public int dnAgainst;
	public long dnTime;
	public long dnAudioLen;
	public String dnUrl;
	public String dnAudioName;

}
