/*
 * Makes a view pulse repeatedly. scaleX and scaleY run together through damped values around 1 for
 * 1.2 s. Each time a run ends, animateButton is called again with a 4 s start delay, so the pulse
 * loops. Once disspose nulls the view, the next end finds no view and starts no new cycle.
 */
package com.nortalor.spidersolitaire;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ShakeAnimator {
	View view=null;
	
	public ShakeAnimator(View view){
		this.view = view;
	}
	
	public void animateButton(long delay) {
		if (view != null) {
			AnimatorSet shakeAnimator = new AnimatorSet();

			// The scale overshoots by shrinking amounts, 10%, 5%, then 2%, and settles back at 1.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,
					"scaleX", 1, 1.1f, .9f, 1.05f, .95f, 1.02f, .98f, 1);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,
					"scaleY", 1, 1.1f, .9f, 1.05f, .95f, 1.02f, .98f, 1);
			shakeAnimator.playTogether(scaleX, scaleY);

			shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			shakeAnimator.setDuration(1200);

			shakeAnimator
					.addListener(new android.animation.Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(
								android.animation.Animator animation) {
							// Repeat the shake after a pause
							animateButton(4000);
						}

						@Override
						public void onAnimationStart(
								android.animation.Animator animation) {
						}

						@Override
						public void onAnimationCancel(
								android.animation.Animator animation) {
						}

						@Override
						public void onAnimationRepeat(
								android.animation.Animator animation) {
						}

					});

			// The caller's delay applies only to the first run; every repeat waits 4000 ms.
			shakeAnimator.setStartDelay(delay);
			shakeAnimator.start();
		}
	}
	
	public void disspose(){
		if (view != null) {
			view.clearAnimation();
			view = null;
		}
	}
}
