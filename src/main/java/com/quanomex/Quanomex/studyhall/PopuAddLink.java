/*
 * Centered popup with two text fields, a link address and a link name, built from popu_add_link.
 * Cancel dismisses it. Submit hands both field values and the popup itself to the CallBack given
 * to setCallBack and leaves the popup open, so closing it is up to that callback.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.gardeno.ui.PopupView;

public class PopuAddLink extends PopupView implements View.OnClickListener {
    private EditText et_url;
    private EditText et_url_name;
    private TextView cancel;
    private TextView submit;
    private CallBack mCallBack = null;

    public PopuAddLink(Context context) {
        super(context);
        this.params.gravity = Gravity.CENTER;
        this.inflate(R.layout.popu_add_link);
        initView();
    }

    private void initView() {
        et_url = (EditText) findViewById(R.id.et_url);
        et_url_name = (EditText) findViewById(R.id.et_url_name);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.submit:
                // Without a callback, submit does nothing and the popup stays open.
                if (mCallBack != null) {
                    mCallBack.result(this, String.valueOf(et_url.getText()), String.valueOf(et_url_name.getText()));
                }
                break;
        }
    }

    public interface CallBack {
        /**
         * popupView is this popup, so the receiver can dismiss it; url and urlName are the raw
         * field texts and may be empty.
         */
        void result(PopupView popupView, String url, String urlName);
    }
}
