/*
 * Adapts a gift type code to the gift module's GiftModelI so the module can show a title and icon
 * for it. The code is fixed when the object is built, and getTitle and getGiftImage each switch on
 * it against the four DanmuBean gift constants.
 */
package com.quanomex.Quanomex.live.bean;

import cn.altenia.giftmodule.interfacei.GiftModelI;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.DanmuBean;

public class GiftDemoModel implements GiftModelI {

    //1 爱心 2 赞 3 抱抱 4 亲亲
    public int gift_type;


    public GiftDemoModel(int gift_type) {
        this.gift_type = gift_type;

    }



    @Override
    public int getId() {
        // Every instance reports id 0, whatever its gift type.
        return 0;
    }

    @Override
    public String getTitle() {
        // Stays empty when gift_type matches none of the four constants, so an unknown code gives
        // an empty title.
        String s="";
        switch (gift_type) {
            case DanmuBean.GIFT_XIN:
                s="爱心";
                break;
            case DanmuBean.GIFT_ZAN:
                s="赞";
                break;
            case DanmuBean.GIFT_BAO:
                s="抱抱";
                break;
            case DanmuBean.GIFT_QIN:
                s="亲亲";
                break;
        }

        return s;
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public int getShowcount() {
        return 0;
    }

    @Override
    public int getGiftImage() {
        // Fallback icon, kept only when gift_type matches none of the four constants.
        int resId = R.mipmap.icon_heart_50;
        switch (gift_type) {
            case DanmuBean.GIFT_XIN:
                resId = R.mipmap.icon_heart_big;
                break;
            case DanmuBean.GIFT_ZAN:
                resId = R.mipmap.icon_like;
                break;
            case DanmuBean.GIFT_BAO:
                resId = R.mipmap.icon_hug_big;
                break;
            case DanmuBean.GIFT_QIN:
                resId = R.mipmap.icon_qinqin;
                break;
        }

        return resId;
    }
}
