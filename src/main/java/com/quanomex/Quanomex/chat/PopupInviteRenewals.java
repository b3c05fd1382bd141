/*
 * A centered popup, not closed by the back key, offering three choices for a renewal invitation.
 * Each button forwards its clicked view to the matching PopupView listener (mSaveListener,
 * mCancelListener or mGoonlistener) only when that listener is set. The popup does not dismiss
 * itself, so listeners decide what happens. show(bean) sets the tipFive text from the bean's time
 * tip before displaying.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.socket.response.RespInviteRenewals;
import com.gardeno.ui.PopupView;

public class PopupInviteRenewals extends PopupView {
    private TextView btnCancel;
    private TextView btnOk;
    private TextView tipFive;
    private TextView tipZero;
    private Activity mActivity;
    private TextView btGoOn;

    public PopupInviteRenewals(Activity context) {
        super(context);
        mActivity = context;
        inflate(R.layout.layout_popup_invite_renewals);
        this.params.gravity = Gravity.CENTER;
        setCancelable(false);// 设置返回键不取消弹窗
        initView();
    }

    private void initView() {
        tipFive = (TextView) findViewById(R.id.invite_five_tip);
        tipZero = (TextView) findViewById(R.id.invite_zero_tip);
        btnOk = (TextView) findViewById(R.id.invite_ok);
        btnCancel = (TextView) findViewById(R.id.invite_cancel);
        btGoOn = (TextView) findViewById(R.id.go_on);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click is ignored and the popup stays open.
                if (mSaveListener != null) {
                    mSaveListener.onSave(v);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onCancel(v);
                }
            }
        });
        btGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoonlistener != null) {
                    mGoonlistener.onGoon(v);
                }
            }
        });
    }

    public void show(RespInviteRenewals bean) {
        // Text is set before super.show so the tip is current when shown; bean must not be null.
        updateView(bean);
        super.show();
    }

    private void updateView(RespInviteRenewals bean) {
        tipFive.setText(bean.getTimeTip());
    }
}
