/*
 * Request body for changing a mood face, holding the user id, token and chosen face code.
 */
package com.quanomex.Quanomex.signin;

import com.quanomex.Quanomex.bean.base.ReqBase;

public class ReqChangeFace extends ReqBase {
    public int dnUserId;
    public String dnToken;
    /**100平静101开心102喜悦103失落104难堪105担忧106烦躁107生气108悲伤*/
    public int dnFace;
}
