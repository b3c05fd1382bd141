/*
 * Serializable topic entry holding its text and a user-added (CUSTOM) or preset (SYSTEM) type; it
 * is passed between activities as an Intent extra.
 */
package com.quanomex.Quanomex.user;

import java.io.Serializable;

public class Topic implements Serializable{
    public static final int CUSTOM = 1;
    public static final int SYSTEM = 2;
    public String content;
    public int type;

    public Topic() {

    }

    public Topic(String content, int type) {
        this.content = content;
        this.type = type;
    }
}
