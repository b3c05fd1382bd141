/*
 * Reply to a forward that wraps one StudyBlogBean in dnBlog.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.StudyBlogBean;

public class RespStudyBlogForward {

    public StudyBlogBean dnBlog;
}
