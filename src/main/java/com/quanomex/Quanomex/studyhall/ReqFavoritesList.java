/*
 * Favourites-list request that adds no fields to ReqListBase.
 */
package com.quanomex.Quanomex.studyhall;

import com.quanomex.Quanomex.bean.base.ReqListBase;

public class ReqFavoritesList extends ReqListBase {
}
