/*
 * A bottom-anchored popup with one toggle and three seek bars. The constructor inflates the
 * layout, binds the views, passes toggle changes on to a listener set from outside, and sets each
 * bar's starting progress from a constant default. It then attaches listeners that turn each bar's
 * progress back into a factor for the video enhancer reached through PrepareLiveActivity. The
 * defaults are applied before those bar listeners exist, so opening the popup does not itself push
 * values to the enhancer.
 */
package com.quanomex.Quanomex.live;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.model.Constant;
import com.gardeno.ui.PopupView;

//美颜的PopupView
public class MeiyanPopupView extends PopupView {
    private ToggleButton mTb_meiyan;
    private SeekBar mSeekBar_light;
    private SeekBar mSeekBar_guanghua;
    private SeekBar mSeekBar_sewen;
    private TextView mTv_meiyan_status;
    /**
     * Set through setOnToggleCheckChangeListener; while it is null, toggle changes are ignored.
     */
    private OnToggleCheckChangeListener onToggleCheckChangeListener;

    public MeiyanPopupView(Context context) {
        super(context);
        inflate(R.layout.popup_meiyan);
        // Anchors the popup to the bottom of its window through the params inherited from
        // PopupView.
        params.gravity = Gravity.BOTTOM;
        // Must run before any listener or progress call below, since those dereference the bound
        // views.
        bindViews();
        //Toggle的监听事件，用于开启或关闭美颜
        mTb_meiyan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onToggleCheckChangeListener != null) {
                    // Hands over the status text view together with the new state, so the receiver
                    // decides what the text shows.
                    onToggleCheckChangeListener.onTogglrCheckChange(mTv_meiyan_status, isChecked);
                }
            }
        });
        //设置默认美颜效果
        mSeekBar_light.setProgress((int) (Constant.PRP_DEFAULT_LIGHTNESS * 10));
        mSeekBar_guanghua.setProgress((int) (Constant.PRP_DEFAULT_SMOOTHNESS * 10));
        mSeekBar_sewen.setProgress((int) (Constant.PRP_DEFAULT_SEWEN * 10));
        //美颜滑动条的监听事件
        mSeekBar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((PrepareLiveActivity) context).worker().mVideoEnhancer.SetLighteningFactor(progress / 10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar_guanghua.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((PrepareLiveActivity) context).worker().mVideoEnhancer.SetSmoothnessFactor(progress / 10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekBar_sewen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((PrepareLiveActivity) context).worker().mVideoEnhancer.SetColorTemperature(progress / 10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Looks the views up in the layout inflated by the constructor, so it only works after inflate
     * has run.
     */
    private void bindViews() {
        mTv_meiyan_status = (TextView) findViewById(R.id.tv_meiyan_status);
        mTb_meiyan = (ToggleButton) findViewById(R.id.tb_meiyan);
        mSeekBar_light = (SeekBar) findViewById(R.id.seekBar_light);
        mSeekBar_guanghua = (SeekBar) findViewById(R.id.seekBar_guanghua);
        mSeekBar_sewen = (SeekBar) findViewById(R.id.seekBar_sewen);
    }

    //设置Toggle的选中监听事件
    public void setOnToggleCheckChangeListener(OnToggleCheckChangeListener onToggleCheckChangeListener) {
        this.onToggleCheckChangeListener = onToggleCheckChangeListener;
    }

    //Toggle的选中监听事件
    public interface OnToggleCheckChangeListener {
        /**
         * Receives the popup's status text view and the toggle's new checked state.
         */
        void onTogglrCheckChange(TextView mTv_meiyan_status, boolean isCheck);
    }
}
