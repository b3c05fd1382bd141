/*
 * Detail reply holding the blog, an untyped extraList and the blog's comments as RateModel
 * entries.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.StudyBlogBean;

import java.util.List;

public class RespStudyBlogDetail {

    public StudyBlogBean dnBlog;
    public List<Object> extraList;
    public List<RateModel> rateList;
}
