/*
 * Shows a centered, non-cancelable dialog that starts billing for a metered session when
 * confirmed. The click sends a METERED_START socket command with the user and order ids taken from
 * mMeteredStatus. If the open chat matches that user and both identities, it recolors the chat
 * timer. It then broadcasts the stop-reserve-time action and dismisses the dialog.
 */
package com.quanomex.Quanomex.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.socket.request.ReqUpdateMetered;
import com.quanomex.Quanomex.bean.socket.response.RespMeteredStatus;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.ui.PopupView;

/**
 * 准备开始计费
 */
public class PopupStartmeterd extends PopupView {
    private RespMeteredStatus mMeteredStatus;
    private TextView submit;

    public PopupStartmeterd(Activity context, RespMeteredStatus respMeteredStatus) {
        super(context);
        mMeteredStatus = respMeteredStatus;
        inflate(R.layout.reserve_start_dialog);
        params.gravity = Gravity.CENTER;
        // Not cancelable, so the dialog can only be closed through the submit button.
        setCancelable(false);
        initView();
    }

    private void initView() {
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils.sendMessage(new ReqUpdateMetered(mMeteredStatus.dirUserId, mMeteredStatus.dnOrderId), SocketCommandType.METERED_START);
                // The timer is recolored only when a chat screen exists and its peer id, own
                // identity and peer identity all match the metered status.
                if (MyApplication.chatActivity != null && MyApplication.chatTo == mMeteredStatus.dirUserId
                        && MyApplication.getInstance().myIdentity == mMeteredStatus.dnMyIdentity
                        && MyApplication.getInstance().otherIdentity == mMeteredStatus.dnAgainstIdentity) {
                    //是当前聊天
                    MyApplication.chatActivity.chatTime.setTextColor(Color.parseColor("#4EABEB"));
                }
                Intent i = new Intent("com.quanomex.voice_stop_reserve_time");
                MyApplication.getInstance().sendBroadcast(i);//发送广播
                dismiss();
            }
        });
    }
}
