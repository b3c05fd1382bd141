package com.quanomex.Quanomex.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.quanomex.Quanomex.R;

/**
 * Runs frame animations on voice message views, keeping the left and right sides in separate
 * slots.
 */
public class DnAnimationMananger {
	private Context mContext;
	private ImageView mFrameAnimationLeftView;
	private ImageView mFrameAnimationRightView;
	private AnimationDrawable mAnimationLeftDrawable;
	private AnimationDrawable mAnimationRightDrawable;
	private int mAnimationRes;

	public DnAnimationMananger(Context context) {
		mContext = context;
	}

	/**
	 * Only audio_play_left and audio_play_right start anything; for any other resource the view is
	 * left untouched. The resource must be an AnimationDrawable or the cast throws.
	 */
	public void startFrameAnimation(ImageView view, final int animationRes) {
		mAnimationRes = animationRes;
		if (mAnimationRes == R.drawable.audio_play_left) {
			mFrameAnimationLeftView = view;
			mFrameAnimationLeftView.setBackgroundResource(animationRes);
		} else if (mAnimationRes == R.drawable.audio_play_right) {
			mFrameAnimationRightView = view;
			mFrameAnimationRightView.setBackgroundResource(animationRes);
		}
		if (mAnimationRes == R.drawable.audio_play_left) {
			mAnimationLeftDrawable = (AnimationDrawable) mFrameAnimationLeftView
					.getBackground();
			mAnimationLeftDrawable.start();
		} else if (mAnimationRes == R.drawable.audio_play_right) {
			mAnimationRightDrawable = (AnimationDrawable) mFrameAnimationRightView
					.getBackground();
			mAnimationRightDrawable.start();
		}
	}

	/**
	 * Shows each stopped side's resting frame, then clears all references, so a second stop does
	 * nothing until the next start.
	 */
	public void stopFrameAnimation() {
		if (mAnimationLeftDrawable != null) {
			mAnimationLeftDrawable.stop();
			mFrameAnimationLeftView.setBackgroundResource(R.mipmap.chat_animation_left_3);
		}
		if (mAnimationRightDrawable != null) {
			mAnimationRightDrawable.stop();
			mFrameAnimationRightView.setBackgroundResource(R.mipmap.chat_animation_right_3);
		}
		destroy();
	}

	/**
	 * i is unused; any resource goes into the left slot.
	 */
	public void startFrameAnimation(ImageView view, final int animationRes, int i) {
		mAnimationRes = animationRes;
		mFrameAnimationLeftView = view;
		mFrameAnimationLeftView.setBackgroundResource(animationRes);
		mAnimationLeftDrawable = (AnimationDrawable) mFrameAnimationLeftView.getBackground();
		mAnimationLeftDrawable.start();


	}

    /**
     * Resets only the left slot, to the phone icon.
     */
    public void stopFrameAnimation(int i) {
		if (mAnimationLeftDrawable != null) {
			mAnimationLeftDrawable.stop();
			mFrameAnimationLeftView.setBackgroundResource(R.drawable.icon_chat_phone);
		}
        destroy();
    }

	public void destroy() {
		mFrameAnimationLeftView = null;
		mFrameAnimationRightView = null;
		mAnimationLeftDrawable = null;
		mAnimationRightDrawable = null;
	}
}
