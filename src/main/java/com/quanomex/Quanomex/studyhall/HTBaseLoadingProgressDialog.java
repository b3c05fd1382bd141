/*
 * Dialog that shows a message from the base_dialog layout; the one-argument constructor applies
 * the recommend_dialog style through the theme constructor, which inflates the layout and keeps
 * its text view.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

public class HTBaseLoadingProgressDialog extends Dialog {

    private TextView tv_msg;
    private String mMessage;


    /**
     * This constructor inflates no layout, so tv_msg stays null: getMessage then returns null, and
     * setMessage changes nothing and returns null.
     */
    public HTBaseLoadingProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HTBaseLoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
        tv_msg = (TextView) view.findViewById(R.id.tv_base_dialog_msg);
        setContentView(view);
    }

    /**
     * Reads back whatever setMessage last put in the text view, even while that view is hidden.
     */
    public String getMessage() {
        return tv_msg == null ? null : tv_msg.getText().toString();
    }

    public HTBaseLoadingProgressDialog(Context context) {
        this(context, R.style.recommend_dialog);
    }

    /**
     * A null message hides the text view. Setting text later makes it visible again.
     */
    public HTBaseLoadingProgressDialog setMessage(String message) {
        if (tv_msg == null) return null;

        if (message == null){
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setText(message);
            tv_msg.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
