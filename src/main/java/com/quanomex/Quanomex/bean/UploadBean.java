/*
 * Holds a single file URL in the public dnFileUrl field.
 */
package com.quanomex.Quanomex.bean;

public class UploadBean {

    public String dnFileUrl;

}
