/*
 * Describes one upload for which a Qiniu upload token is requested. The upload type, the convert
 * flag and the converted name are public request fields. The local path, the target server file
 * name and a caller-chosen request code are kept in private fields behind getters and setters. The
 * constructors all pass through init, which derives the server file name from the local path when
 * no name is given. updateConvertedFileName and getUrl both read that server file name, so it must
 * be settled before either is called.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.bean.base.ReqBase;
import com.gardeno.tool.TextUtils;

public class ReqQiniuToken extends ReqBase {
	
	public int dnUploadType;//0：图片 1：视频 2：音频
	public boolean dnConvert;//是否转换
	public String dnConvertedFileName;//转换后要生成的文件名 在七牛服务器上的文件名

	/**
	 * The default constructor leaves both names empty, so getUrl then returns only the host part.
	 */
	private String mLocalFilePath = "";//选择的图片或视频的本地路径
	private String mServerFileName = "";//图片或者视频上传到七牛服务器上要保存的文件名
	
	/**
	 * Stays -1 unless the int-taking constructor supplies a value; the class only stores it and
	 * hands it back.
	 */
	private int requestCode = -1;//自用标记
	
	/**
	 * Does not call init, so both file fields stay empty and the request code stays -1.
	 */
	public ReqQiniuToken() {
		super();
		dnUploadType = 0;
		dnConvert = false;
		dnConvertedFileName = "";
	}
	
	public ReqQiniuToken(int type) {
		super();
		init(type, "", "", -1, false);
	}
	
	public ReqQiniuToken(int type, String filePath) {
		super();
		init(type, filePath, "", -1, false);
	}
	
	public ReqQiniuToken(int type, String filePath, boolean convert) {
		super();
		init(type, filePath, "", -1, convert);
	}
	
	public ReqQiniuToken(int type, String filePath, int requestCode) {
		super();
		init(type, filePath, "", requestCode, false);
	}
	
	public ReqQiniuToken(int type, String filePath, String fileName) {
		super();
		init(type, filePath, fileName, -1, false);
	}
	
	public ReqQiniuToken(int type, String filePath, String fileName, boolean convert) {
		super();
		init(type, filePath, fileName, -1, convert);
	}
	
	public String mGetLocalFilePath(){
		return mLocalFilePath;
	}
	
	public void mSetLocalFilePath(String path){
		mLocalFilePath = path;
	}
	
	public String mGetServerFileName(){
		return mServerFileName;
	}
	
	public void mSetServerFileName(String name){
		mServerFileName = name;
	}
	
	public int mGetRequestCode(){
		return requestCode;
	}
	
	/**
	 * With no file name, the server name is the text after the last '/': "/sdcard/a/b.jpg" gives
	 * "b.jpg". A path with no slash gives lastIndexOf -1, so the substring starts at 0 and the
	 * whole path is used. filePath must not be null in that branch.
	 */
	private void init(int type, String filePath, String fileName, int requestCode, boolean convert){
		dnUploadType = type;
		this.requestCode = requestCode;

		mLocalFilePath = filePath;
		dnConvert = convert;
		// 未指定文件名时取本地路径的文件名部分
		if (TextUtils.isEmpty(fileName))
			mServerFileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
		else
			mServerFileName = fileName;
	}
	
	/**
	 * Reads mServerFileName and the convert flag as they are at call time, so the server name must
	 * be assigned first.
	 */
	public void updateConvertedFileName(String name){
		//只能在mServerFileName赋值完成后才调用
		name.lastIndexOf("/");
		// When converting, the converted name equals the current server file name; otherwise it is
		// reset to empty.
		if (dnConvert) {
			dnConvertedFileName = mServerFileName;
		}else
			dnConvertedFileName = "";
	}
	
	/**
	 * The upload type picks the host: 0, 1 and 2 each map to their own host, and any other type
	 * gives an empty string. The system property "quanomex.host" stands in for all three hosts.
	 */
	public String getUrl() {
		String url = "";
		// The switch reads dnUploadType and mServerFileName at call time, so changing either after
		// construction changes the URL returned.
		switch (dnUploadType) {
		case 0:
			url = System.getProperty("quanomex.host", "http://images.app-cdn.example/")+mServerFileName;
			break;
		case 1:
			url = System.getProperty("quanomex.host", "http://vedios.app-cdn.example/")+mServerFileName;
			break;
		case 2:
			url = System.getProperty("quanomex.host", "http://audios.app-cdn.example/")+mServerFileName;
			break;
		}
		return url;
	}
}
