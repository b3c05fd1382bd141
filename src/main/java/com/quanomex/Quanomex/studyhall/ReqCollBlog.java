/*
 * Request for a blog favourite action; updateAction sets dnAction to 1 when the bean's
 * dnFavoStatus is true, and to 0 otherwise.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqCollBlog extends ReqBase {

    public long dnFeedId;
    public int dnAction;

    public void updateAction(StudyBlogBean blogBean) {
        this.dnAction = blogBean.dnFavoStatus ? 1 : 0;
    }
}
