/*
 * Shows a bottom-anchored overlay on top of an activity's content. initViews inflates
 * layout_basepickerview and keeps its content_container, which callers fill through inflate and
 * findViewById. show adds the root to the activity's content frame and slides the container in.
 * dismiss slides it out, then removes the root and notifies the OnDismissListener once the
 * animation ends. Touching the outer container dismisses the overlay while it is cancelable, and
 * onBackPressed lets the host route the back key to it. The Context must be an Activity, because
 * initViews casts it to reach the window.
 */
package com.gardeno.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.pickerview.listener.OnDismissListener;

public class PopupView {
	/**
	 * The name comes from the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;

    private ViewGroup mDecorView;
    private ViewGroup mRootView;
    protected ViewGroup mContentContainer;
	
	protected LayoutInflater mLayoutInflater;
	
	/**
	 * The container spans the full width, wraps its height and sits at the bottom of the
	 * full-screen root; initViews applies these params to it.
	 */
	protected final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);
	
	private OnDismissListener onDismissListener;
	protected OnSaveListener mSaveListener;
    protected OnCancelListener mCancelListener;
	protected OnGoonListener mGoonlistener;
	
	private Animation mInAnim;
    private Animation mOutAnim;
    /**
     * True from the start of the slide-out until the posted removal runs, which blocks a second
     * dismiss while the animation plays.
     */
    private boolean isDismissing;
    /**
     * True from onAttached until dismiss starts. isShowing instead checks whether the view is
     * attached, so during the slide-out popup is already false while isShowing is still true.
     */
    private boolean popup;
    
    /**
     * Dismisses on the first touch-down. Returning false leaves the event unconsumed, so other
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
    
   	public void setOnSaveListener(OnSaveListener onSaveListener){
		this.mSaveListener = onSaveListener;
	}
	
    public void setOnCancelListener(OnCancelListener cancelListener){
        this.mCancelListener = cancelListener;
    }

	public void setOnGoonListener(OnGoonListener onGoonListener){
		this.mGoonlistener = onGoonListener;
	}
	
	/**
	 * The order matters: setCancelable looks up outmost_container inside mRootView, so it must run
	 * after initViews has inflated the root. A subclass overriding init or initViews runs that
	 * code before its own field initializers.
	 */
	public PopupView(Context context) {
		mContext = context;
		init();
		initViews();
		
		setCancelable(true);

	}
	   
   
   protected void init() {
        mInAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        mOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
    }
   
    protected void initViews() {
    	mLayoutInflater = LayoutInflater.from(mContext);
    	// The cast requires an Activity context. android.R.id.content is the frame that holds the
    	// activity's layout, and the overlay is added to it.
    	mDecorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        // Passing the parent with attachToRoot false gives the root suitable layout params without
        // attaching it; attaching happens later in onAttached.
        mRootView = (ViewGroup) mLayoutInflater.inflate(R.layout.layout_basepickerview, mDecorView, false);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)); 
        mContentContainer = (ViewGroup) mRootView.findViewById(R.id.content_container);
        mContentContainer.setLayoutParams(params);	
    }
    
    public void setBackGround(int color) {
    	mRootView.setBackgroundColor(color);
    	
    }
    
    /**
     * Adds the view to the content frame, plays the slide-in on the container and marks the
     * overlay as popped up.
     */
    protected void onAttached(View view){
    	mDecorView.addView(view);
        mContentContainer.startAnimation(mInAnim);
        popup = true;
    }
    
    /** Show the component on the screen. */
    public void show() {
        onAttached(mRootView);
    }
    
    /** Whether the component is showing on the screen. */
    public boolean isShowing() {
        // The root layout holds outmost_container, so a match under the content frame means the
        // root is still attached, including while the slide-out is running.
        View rootView = mDecorView.findViewById(R.id.outmost_container);
        return rootView != null;
    }

    public boolean isPopup() {
        return popup;
    }

    /** Dismiss the component. */
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        // A new listener is set on each dismiss and replaces the earlier one on the shared
        // mOutAnim.
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal until after the animation callback returns, instead
                // of changing the view hierarchy inside that callback.
                mDecorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecorView.removeView(mRootView);
                        isDismissing = false;
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(PopupView.this);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentContainer.startAnimation(mOutAnim);
        // The flags are set right after the animation starts and are cleared only by the posted
        // removal.
        isDismissing = true;
        popup = false;
    }
    
    /**
     * Returns true when it consumed the back press by starting a dismiss, so the host can skip its
     * default back handling.
     */
    public boolean onBackPressed() {
        if (isPopup()) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }
    
    /** Set the OnDismissListener. */
    public PopupView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /** Set whether this component can be canceled by touching the blank area. */
    public PopupView setCancelable(boolean isCancelable) {
        // Touches anywhere on outmost_container dismiss the overlay; passing null removes the
        // handler so that taps outside no longer close it.
        View rootView = mRootView.findViewById(R.id.outmost_container);
        if (isCancelable) {
            rootView.setOnTouchListener(onCancelableTouchListener);
        } else {
            rootView.setOnTouchListener(null);
        }
        return this;
    }
    

    public View findViewById(int id) {
        return mContentContainer.findViewById(id);
    }

    public void inflate(int resId) {
        // Because a non-null parent is given, the inflated views are attached directly into the
        // content container.
        mLayoutInflater.inflate(resId, mContentContainer);
    }
    
    public void makeShortToast(String str) {
    	Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
    	toast.show();
    }
    
    public void makeShortToast(int rsid) {
        // Resolves the string resource first, then reuses the text overload.
        makeShortToast(mContext.getString(rsid));
    }

    public void makeLongToast(String str) {
        Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_LONG);
        toast.show();
    }
}
