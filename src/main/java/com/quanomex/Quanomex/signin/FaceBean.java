package com.quanomex.Quanomex.signin;

/**
 * A sign-in mood face: its id (LoginDay.FACE_*), picture and name.
 */
public class FaceBean {
    public int id;
    public int resId;
    public String name;

    public FaceBean(int id, int resId, String name) {
        this.id = id;
        this.resId = resId;
        this.name = name;
    }
}
