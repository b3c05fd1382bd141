/*
 * One page of favourite blogs with its page number; the list starts empty, not null.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.StudyBlogBean;

import java.util.ArrayList;
import java.util.List;

public class RespFavoritesList {

    public List<StudyBlogBean> dnBlogList = new ArrayList<>();
    public int dnPage;
}
