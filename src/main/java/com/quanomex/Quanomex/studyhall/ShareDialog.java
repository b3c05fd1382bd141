/*
 * Shows a full-screen share sheet with four share targets and a cancel button. All five are wired
 * to the single click listener given to the constructor, so the caller tells them apart by view
 * id. No click dismisses the dialog from inside this class.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

public class ShareDialog extends Dialog {
    private LinearLayout btn_weixin,btn_pengyouquan,btn_qq,btn_weibo;
    private TextView btn_sharecancel;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * The listener is only stored here and attached in onCreate, so it has to be supplied when the
     * dialog is built.
     */
    public ShareDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.privatedialog);
        this.context=context;
        this.onClickListener = onClickListener;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.sharedialog);
        // Sizing the window after setContentView makes the dialog fill the screen in both
        // directions instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 设置软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The lookups come after setContentView, because before that findViewById finds none of
        // these views.
        btn_weixin=(LinearLayout)findViewById(R.id.btn_weixin);
        btn_pengyouquan=(LinearLayout)findViewById(R.id.btn_pengyouquan);
        btn_qq=(LinearLayout)findViewById(R.id.btn_qq);
        btn_weibo=(LinearLayout) findViewById(R.id.btn_weibo);
        btn_sharecancel=(TextView)findViewById(R.id.btn_sharecancel);

        btn_weixin.setOnClickListener(onClickListener);
        btn_pengyouquan.setOnClickListener(onClickListener);
        btn_qq.setOnClickListener(onClickListener);
        btn_weibo.setOnClickListener(onClickListener);
        btn_sharecancel.setOnClickListener(onClickListener);
    }
}
