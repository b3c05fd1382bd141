package com.quanomex.Quanomex.line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.quanomex.Quanomex.main.fragment.MainChatContactFragment;
import com.quanomex.Quanomex.utils.DNAppUtil;

/**
 * Plays the line-exit animation on a MainChatContactFragment when the DESTORY_LINE broadcast
 * arrives. Handling it hides the entrance icon, clears the fragment's animator handler and ends
 * its two animators. The exit icon then shrinks, slides and fades in over 2.5 s, and on the last
 * frame the icons swap back. Screen metrics are read through fragment.getActivity() before the
 * action is checked, so every broadcast needs a fragment that is set and attached.
 */
public class LineReceiver extends BroadcastReceiver {
	private MainChatContactFragment fragment;

	public LineReceiver() {
		super();
	}

	public LineReceiver(MainChatContactFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Read for every broadcast, even one with another action.
		DisplayMetrics metric = new DisplayMetrics();
		fragment.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		int width = metric.widthPixels; // 屏幕宽度（像素）

		if (LineActivity.DESTORY_LINE.equals(action)) {
			fragment.ivEntranceLine.setVisibility(View.GONE);
			fragment.animatorHandler.removeCallbacksAndMessages(null);
			fragment.upAnimator.end();
			fragment.downAnimator.end();
			AnimationSet animationSet = new AnimationSet(true);
			// Shrinks to a quarter of the size around the view's own center.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.25f, 1f,
					0.25f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			// Moves left by half the width minus 40 dp and down by half the height minus 50 dp. On
			// a 1080x1920 screen where dip2px returns 120 and 150, that is x = -540 + 120 = -420
			// and y = 960 - 150 = 810.
			TranslateAnimation animation = new TranslateAnimation(0,
					-width / 2 + DNAppUtil.dip2px(context, 40f), 0, height / 2
							- DNAppUtil.dip2px(context, 50f));

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);

			// AnimationSet passes its duration on to each child added, so all three parts run for
			// 2500 ms.
			animationSet.setDuration(2500);
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(animation);
			animationSet.addAnimation(alphaAnimation);

			fragment.ivExitLine.setAnimation(animationSet);
			fragment.ivExitLine.setVisibility(View.VISIBLE);

			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Restores the entrance icon and hides the exit icon once the animation is
					// done.
					fragment.ivEntranceLine.setVisibility(View.VISIBLE);
					fragment.ivExitLine.setVisibility(View.GONE);
				}
			});
			animationSet.start();
		}
	}
}
