/*
 * Key/value pair for one custom profile tag, Serializable so it can ride in Intent extras.
 */
package com.quanomex.Quanomex.user;

import java.io.Serializable;

public class CustomTag implements Serializable {
    public String key;
    public String value;

    public CustomTag() {

    }

    public CustomTag(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
