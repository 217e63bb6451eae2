/*
 * Dialog entrance effect that swings the view in from edge-on about its vertical axis while it
 * slides in from 300 pixels to the left and fades in.
 */
package com.obnelia.yuerdashi.ui.niftyDialog.effects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		// All three animators start together; only the fade, at 1.5 times the duration, ends
		// later.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300,0).setDuration(mDuration) ,
				ObjectAnimator.ofFloat(view, "alpha",  0, 1).setDuration(mDuration*3/2)
		);
	}
}
