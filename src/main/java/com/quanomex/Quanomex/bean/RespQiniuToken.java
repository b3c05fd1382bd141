/*
 * Response carrying the upload token used for Qiniu uploads.
 */
package com.quanomex.Quanomex.bean;

public class RespQiniuToken {
	public String dnUploadToken;//七牛token
}
