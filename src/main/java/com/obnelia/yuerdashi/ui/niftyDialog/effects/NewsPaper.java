/*
 * Dialog entrance effect that spins the view through three full turns back to zero while it grows
 * from a tenth of its size and fades in.
 */
package com.obnelia.yuerdashi.ui.niftyDialog.effects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {

		// Rotation and scale share one duration and the fade takes 1.5 times as long; the four
		// rotation keyframes are evenly spaced, so each turn takes a third of the spin.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotation", 1080,720,360,0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2),
				ObjectAnimator.ofFloat(view, "scaleX", 0.1f,0.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 0.1f,0.5f, 1).setDuration(mDuration)
		);

	}
}
