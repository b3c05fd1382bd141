/*
 * Serializable reply to a share, carrying the blog id and its share count.
 */
package com.quanomex.Quanomex.studyhall;

import java.io.Serializable;

public class RespShareSuccess  implements Serializable{

    public int dnBlogId;
    public int dnShareCount;
}
