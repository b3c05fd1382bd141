/*
 * One day of the sign-in record: its day number, mood face code and date. Face code 0 means no
 * face, and 100 to 108 are the nine moods.
 */
package com.quanomex.Quanomex.signin;

public class LoginDay {
    public static final int NO_FACE = 0;
    public static final int FACE_1 = 100;
    public static final int FACE_2 = 101;
    /**
     * CRY_FACE is an alias rather than a new code: it equals FACE_1, so both names mean 100.
     */
    public static final int CRY_FACE = FACE_1;
    public static final int SMILE_FACE = 3;
    public static final int PEACE_FACE = 2;
    public static final int FACE_3 = 102;
    public static final int FACE_4 = 103;
    public static final int FACE_5 = 104;
    public static final int FACE_6 = 105;
    public static final int FACE_7 = 106;
    public static final int FACE_8 = 107;
    public static final int FACE_9 = 108;
    public int dnIndex;//第几天
    /***
     * 0 无表情
     * 100~108 对应九种心情表情
     * */
    public int dnFace;
    /**
     * yyyy-MM-dd
     */
    public String dnDate;
}
