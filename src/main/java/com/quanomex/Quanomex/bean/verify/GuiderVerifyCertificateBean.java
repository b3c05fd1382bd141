/*
 * Describes one uploaded certificate. The id constructor marks it enabled, while the no-argument
 * constructor leaves enabled false.
 */
package com.quanomex.Quanomex.bean.verify;

/**
 * 上传证书的实体类
 */
public class GuiderVerifyCertificateBean {
    public int id;  //本地项目的id
    public String disc;  //证书描述
    public String url;   //本地项目的url
    public boolean enabled;
    public GuiderVerifyCertificateBean(){}
    public GuiderVerifyCertificateBean(int id){
        this.id = id;
        this.enabled = true;
    }
}
