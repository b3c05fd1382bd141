/*
 * Shows a centered confirmation popup that cannot be cancelled, with a settable message and submit
 * and cancel buttons. Both click handlers only forward to the registered PopuInterface and never
 * dismiss the popup themselves, so any closing must happen in the callback.
 */
package com.quanomex.Quanomex.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

public class MessageTipsDialog extends PopupView {


    public MessageTipsDialog(Context context) {
        super(context);
        inflate(R.layout.invite_join_org_pop);
        params.gravity = Gravity.CENTER;
        setCancelable(false);
        initView();
    }

    private TextView tvMessage;

    /**
     * Runs from the constructor after inflate, so the buttons and tvMessage exist as soon as the
     * dialog is built.
     */
    protected void initView() {
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopuInterface != null) {
                    mPopuInterface.onSubmit(MessageTipsDialog.this, v);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopuInterface != null) {
                    mPopuInterface.onCancel(MessageTipsDialog.this, v);
                }
            }
        });
        tvMessage = (TextView) findViewById(R.id.message);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }


    /**
     * Stays null until set; clicks made before then are ignored.
     */
    private PopuInterface mPopuInterface;

    public void setPopuInterface(PopuInterface popuInterface) {
        mPopuInterface = popuInterface;
    }

    public interface PopuInterface {
        public void onSubmit(MessageTipsDialog inviteJoinOrgPop, View v);

        public void onCancel(MessageTipsDialog inviteJoinOrgPop, View v);

    }
}
