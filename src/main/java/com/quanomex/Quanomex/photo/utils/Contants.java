/*
 * Holds request codes and shared values for the photo screens; MY_CHOOSE_PHOTO_DATA is the one the
 * shown screens pass between activities.
 */
package com.quanomex.Quanomex.photo.utils;

import java.util.ArrayList;
import java.util.List;

public class Contants {
    /**
     * Not final, so any code can reassign it process-wide.
     */
    public static int COMMITSUCCESS = -1;
    public static final int CAMERA_WITH_DATA = 1;

    public static final  int ORGANIZATION_NAME = 5;
    public static final int ORGANIZATION_INTRO = 6;

    public static final int MANAGE_MANAGER = 7;
    public static final int MANAGE_MEMBER = 8;

    public static final int DELETE = 9;


    public static final int CAPTURE_PHOTO = 4;
    public static final int CROP_PHOTO = 3;
    // 我的照片回调
    public static final int MY_CHOOSE_PHOTO_DATA = 1003;

    /**
     * A single static list shared by the whole process, kept for as long as the class is loaded.
     */
    public static List<String> catchList = new ArrayList<String>();


    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 0;

}
