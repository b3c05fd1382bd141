package com.quanomex.Quanomex.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

import java.math.BigDecimal;

/**
 * Bottom panel of a live lesson for sending a gift: four gifts (heart, like, hug, kiss), the
 * balance with a recharge link, and the send button. Every tap goes to the host's listener.
 */
public class GiftView extends PopupView {

    private static final int[] GIFT_IDS = {R.id.ll_gift_xin, R.id.ll_gift_zan, R.id.ll_gift_bao, R.id.ll_gift_qin};

    public TextView mTv_send_gift;
    private final TextView mTv_balance;

    public GiftView(Context context, View.OnClickListener onClickListener) {
        super(context);
        inflate(R.layout.scr_gift_view);
        mTv_send_gift = (TextView) findViewById(R.id.tv_send_gift);
        mTv_balance = (TextView) findViewById(R.id.scr_gift_balance);
        mTv_send_gift.setOnClickListener(onClickListener);
        findViewById(R.id.tv_chongzhi).setOnClickListener(onClickListener);
        for (int id : GIFT_IDS) {
            findViewById(id).setOnClickListener(onClickListener);
        }
    }

    /** Shows the panel with the current balance (yuan). */
    @Override
    public void show() {
        if (AppConfig.userBean != null) {
            mTv_balance.setText(String.format("余额: %.2f", BigDecimal.valueOf(AppConfig.userBean.dnAmount, 2)));
        }
        super.show();
    }

    /** Unmarks every gift before the tapped one is marked. */
    public void clearBg() {
        for (int id : GIFT_IDS) {
            findViewById(id).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
