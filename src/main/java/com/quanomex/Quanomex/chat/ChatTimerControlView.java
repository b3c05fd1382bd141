/*
 * Shows a small overlay inside the hosting activity's content frame and fades it in and out; the
 * overlay offers one of two clickable areas, a start one or a stop one. The constructor inflates
 * the layout once and keeps it. show() adds that same root view to the content frame. dismiss()
 * plays the fade-out, removes the view on a posted task and then notifies the dismiss listener.
 * isShowing() looks the overlay's id up in the content frame, so show() does nothing while the
 * overlay is present and dismiss() does nothing while it is absent.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.pickerview.listener.OnDismissListener;

public class ChatTimerControlView {

    private Context mContext;

    private Animation mInAnim;
    private Animation mOutAnim;
    private LayoutInflater mLayoutInflater;


    /**
     * The activity's content frame (android.R.id.content): the overlay is added to it and removed
     * from it, and isShowing() searches it.
     */
    private ViewGroup mRhythmView;

    private ViewGroup mRootView;

    /**
     * True from the start of the fade-out until the posted removal runs, so a second dismiss() in
     * that window cannot restart the animation.
     */
    private boolean isDismissing;

    private OnDismissListener onDismissListener;

    private LinearLayout mStartMetered;
    private LinearLayout mStopMetered;

    /**
     * Decides which area is visible: true shows mStartMetered and hides mStopMetered, and false
     * does the reverse.
     */
    private boolean mShowBegin = true;

    private View.OnClickListener onStartListener;

    private View.OnClickListener onStopListener;

    public View.OnClickListener getOnStartListener() {
        return this.onStartListener;
    }

    /**
     * Sets the handler directly on the start area; the area view exists from construction, so this
     * works at any time after the constructor.
     */
    public void setOnStartListener(View.OnClickListener onItemClickListener) {
        this.onStartListener = onItemClickListener;
        mStartMetered.setOnClickListener(this.onStartListener);
    }

    public View.OnClickListener getOnStopListener() {
        return this.onStopListener;
    }

    public void setOnStopListener(View.OnClickListener onItemClickListener) {
        this.onStopListener = onItemClickListener;
        mStopMetered.setOnClickListener(this.onStopListener);
    }

    private final String TAG = getClass().getSimpleName();

    public ChatTimerControlView(Context context) {
        mContext = context;

        mInAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);

        mOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);

        mLayoutInflater = LayoutInflater.from(mContext);

        // The context must be an Activity, because its window's decor view is used to find the
        // content frame; any other Context fails at this cast.
        mRhythmView = (ViewGroup) ((Activity) mContext).getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);

        // 获取最外层的根布局，用于获取触摸事件
        mRootView = (ViewGroup) mLayoutInflater.inflate(R.layout.layout_popup_chat_timer_control, mRhythmView, false);

        mStartMetered = (LinearLayout) mRootView.findViewById(R.id.startMetered);

        mStopMetered = (LinearLayout) mRootView.findViewById(R.id.stopMetered);

        // 默认点击不可取消
        this.setCancelable(false);


    }


    /**
     * 是否取消
     *
     * @param isCancelable true可以取消，false不可以取消
     * @return
     */
    public ChatTimerControlView setCancelable(boolean isCancelable) {
        // The touch listener goes on the view with id popup_chat_timer_control inside the inflated
        // layout; isShowing() searches for the same id.
        View view = mRootView.findViewById(R.id.popup_chat_timer_control);

        if (isCancelable) {
            view.setOnTouchListener(onCancelableTouchListener);
        } else {
            // 取消 Touch 监听
            view.setOnTouchListener(null);
        }

        return this;
    }


    /**
     * Returns true while any view with that id is attached below the content frame, and that
     * includes the fade-out period before removal.
     */
    public boolean isShowing() {
        View view = mRhythmView.findViewById(R.id.popup_chat_timer_control);
        return view != null;
    }


    public void show() {

        // Prevents adding mRootView twice, since a view that already has a parent cannot be added
        // again.
        if (!isShowing()) {
            onAttached(mRootView);
        }

    }

    public void dismiss() {
        if (!isDismissing && isShowing()) {

            // 设置退出动画监听器
            mOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The removal is posted to the content frame's queue rather than done inside
                    // the animation callback, so the view tree is not changed while that callback
                    // runs.
                    mRhythmView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The choice from showAction is applied here, after a dismissal
                            // finishes, and again when the overlay is attached.
                            mStartMetered.setVisibility(mShowBegin ? View.VISIBLE : View.GONE);
                            mStopMetered.setVisibility(!mShowBegin ? View.VISIBLE : View.GONE);
                            // 从 DecorView 中移除 View
                            mRhythmView.removeView(mRootView);
                            // Cleared only after removal, so from startAnimation up to this point
                            // both isShowing() and isDismissing are true.
                            isDismissing = false;
                            if (null != onDismissListener) {
                                onDismissListener.onDismiss(ChatTimerControlView.this);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // 给 View 设置退出动画
            mRootView.startAnimation(mOutAnim);

            // 记录正在退出状态
            isDismissing = true;
        }
    }

    public void showAction(boolean showBegin) {
        mShowBegin = showBegin;
    }


    /**
     * Applies the stored area choice before adding the view, so the overlay never appears with a
     * stale choice; then starts the fade-in.
     */
    private void onAttached(View view) {

        mStartMetered.setVisibility(mShowBegin ? View.VISIBLE : View.GONE);
        mStopMetered.setVisibility(!mShowBegin ? View.VISIBLE : View.GONE);
        mRhythmView.addView(view);
        mRootView.startAnimation(mInAnim);
    }





    /**
     * Dismisses on the first finger-down; returning false leaves the event unconsumed, so other
     * handlers still receive it.
     */
    private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }

            return false;
        }
    };
}
