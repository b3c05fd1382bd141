/*
 * A full-screen dialog with four text buttons (share, take, choose, cancel). All four are wired to
 * one click listener supplied by the caller, who tells them apart by view id. The caller can store
 * a blog id on the dialog with setIndex and read it back with getDnBlogId.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

public class StudyAlertDialog extends Dialog {
    private View.OnClickListener onClickListener;
     private TextView btn_share,btn_take,btn_choose,btn_cancel;
     private Context context;
    private String dnBlogId;
    /**
     * Despite the parameter name, this value is what getDnBlogId returns. It stays null until set.
     */
    public void setIndex(String index){
        this.dnBlogId = index;
    }

    public String getDnBlogId(){
        return dnBlogId;
    }

    /**
     * Only the listener is stored here. It is attached to the buttons in onCreate, which Dialog
     * runs the first time the dialog is shown.
     */
    public StudyAlertDialog(Context context,  View.OnClickListener onClickListener) {
        super(context, R.style.privatedialog);
        this.context=context;
        this.onClickListener = onClickListener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.studyalertdialog);
        // The window is stretched to the full screen after setContentView. The layout and the
        // privatedialog style control how that area looks.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Resize mode shrinks the window when the keyboard appears, and the keyboard starts hidden
        // when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        btn_share=(TextView)findViewById(R.id.btn_share);
        btn_take=(TextView)findViewById(R.id.btn_take);
        btn_choose=(TextView)findViewById(R.id.btn_choose);
        btn_cancel=(TextView)findViewById(R.id.btn_cancel);
        // If the shared listener is null, none of the four buttons responds to clicks.
        btn_share.setOnClickListener(onClickListener);
        btn_take.setOnClickListener(onClickListener);
        btn_choose.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(onClickListener);



    }

}
