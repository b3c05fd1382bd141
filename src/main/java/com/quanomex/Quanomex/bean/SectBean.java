/*
 * Area entry with a name, an id and a selection flag used in lists.
 */
package com.quanomex.Quanomex.bean;

/**
 * 领域实体类
 */
public class SectBean {

    public String dnName;

    public int id;

    public boolean selected;
}
