/*
 * Holds one certificate entry; only the id constructor sets enabled to true, and the no-arg form
 * leaves it false.
 */
package com.quanomex.Quanomex.bean;

public class GuiderVerifyCertificateBean {

    public String url;
    public String disc;
    public int id;
    public boolean enabled;

    public GuiderVerifyCertificateBean() {
    }


    public GuiderVerifyCertificateBean(int id) {
        this.id = id;
        this.enabled = true;
    }


}
