/*
 * Swaps two stacked layouts with a 300 ms animation that grows one from zero height and full
 * transparency while shrinking the other. The static current-state flag is shared by every caller
 * and makes a repeated request for the state already shown return without animating.
 */
package com.syvovio.superapp.binddevice.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ScanAnimationUtil
{
	
	/**
	 * Starts true, so the first call with status true does nothing.
	 */
	public static boolean sCurrentStatus = true; //true 是在顶部显示 否则最小化
	
	public static void loadScanAnimation(boolean status, ConstraintLayout ly1, ConstraintLayout ly2)
	{
		ValueAnimator animator1 = null;
		ValueAnimator animator2 = null;
		if (status)
		{
			// Early return prevents replaying an animation toward the state already displayed.
			if (sCurrentStatus)
			{
				return;
			}
			sCurrentStatus = true;
			animator1 = ValueAnimator.ofFloat(0, 1);
			animator1.addUpdateListener(animation ->
			{
				float animatedValue = (float) animation.getAnimatedValue();
				// Max height scales linearly to 1000 px; at animatedValue 0.25 the layout is
				// capped at 250 px and 25% opaque.
				int mSmallHeight = (int) (1000 * animatedValue);
				ly1.setMaxHeight(mSmallHeight);
				ly1.setAlpha(animatedValue);
			});
			
			animator2 = ValueAnimator.ofFloat(1, 0);
			animator2.addUpdateListener(animation ->
			{
				float animatedValue = (float) animation.getAnimatedValue();
				int mSmallHeight = (int) (1000 * animatedValue);
				ly2.setMaxHeight(mSmallHeight);
				ly2.setAlpha(animatedValue);
			});
		} else
		{
			if (!sCurrentStatus)
			{
				return;
			}
			sCurrentStatus = false;
			animator1 = ValueAnimator.ofFloat(1, 0);
			animator1.addUpdateListener(animation ->
			{
				float animatedValue = (float) animation.getAnimatedValue();
				int mSmallHeight = (int) (1000 * animatedValue);
				ly1.setMaxHeight(mSmallHeight);
				ly1.setAlpha(animatedValue);
			});
			
			animator2 = ValueAnimator.ofFloat(0, 1);
			animator2.addUpdateListener(animation ->
			{
				float animatedValue = (float) animation.getAnimatedValue();
				int mSmallHeight = (int) (1000 * animatedValue);
				ly2.setMaxHeight(mSmallHeight);
				ly2.setAlpha(animatedValue);
			});
		}
		AnimatorSet animatorSet = new AnimatorSet();
		// Both animators share this duration because it is set on the set, not on each animator.
		animatorSet.setDuration(300);
		animatorSet.playTogether(animator1, animator2);
		animatorSet.start();
	}
}
