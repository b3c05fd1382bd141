package com.quanomex.Quanomex.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for picking a time or a date as two (or three) wheels, with a title over each of
 * the first two wheels and cancel / confirm buttons. Opened with show(true) it also offers a
 * "至今" (until now) button, reported through onHithertoClick.
 */
public class CustomTimerPickerView<T> extends BasePickerView {

    /** Receives the chosen positions, or the "until now" choice. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);

        void onHithertoClick();
    }

    private final TextView mHitherto;
    private final LinearLayout mTitles;
    private final TextView mTitle1;
    private final TextView mTitle2;
    private OnOptionsSelectListener mListener;

    public CustomTimerPickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView cancel = OptionsPickerView.barButton(context, "取消", density);
        mHitherto = OptionsPickerView.barButton(context, "至今", density);
        TextView submit = OptionsPickerView.barButton(context, "确定", density);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(mHitherto, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        mTitles = new LinearLayout(context);
        mTitles.setOrientation(LinearLayout.HORIZONTAL);
        mTitle1 = columnTitle(context);
        mTitle2 = columnTitle(context);
        int pad = (int) (8 * density);
        mTitles.setPadding(0, pad, 0, 0);
        mTitles.addView(mTitle1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mTitles.addView(mTitle2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(mTitles, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelOptions = new WheelOptions(context);
        root.addView(wheelOptions.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentContainer.addView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mHitherto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHithertoClick();
                }
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int[] options = wheelOptions.getCurrentItems();
                    mListener.onOptionsSelect(options[0], options[1], options[2]);
                }
                dismiss();
            }
        });
    }

    private static TextView columnTitle(Context context) {
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#999999"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return title;
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<? extends List<T>> options2Items,
                          ArrayList<? extends List<? extends List<T>>> options3Items, boolean linkage) {
        wheelOptions.setPicker(options1Items, options2Items, options3Items, linkage);
    }

    public void setSelectOptions(int option1, int option2) {
        wheelOptions.setCurrentItems(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheelOptions.setCurrentItems(option1, option2, option3);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheelOptions.setCyclic(cyclic1, cyclic2, cyclic3);
    }

    /** Titles over the first and the second wheel. */
    public void setTitle(String title1, String title2) {
        mTitle1.setText(title1);
        mTitle2.setText(title2);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /** Opens the sheet; showHitherto adds the "until now" button. */
    public void show(boolean showHitherto) {
        show(showHitherto, true);
    }

    /** Opens the sheet; showHitherto adds the "until now" button, showTitle the wheel titles. */
    public void show(boolean showHitherto, boolean showTitle) {
        mHitherto.setVisibility(showHitherto ? View.VISIBLE : View.GONE);
        mTitles.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (!isShowing()) {
            show();
        }
    }
}
