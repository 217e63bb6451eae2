/*
 * Dialog entrance effect that shrinks the view from double size to normal while fading it in.
 */
package com.obnelia.yuerdashi.ui.niftyDialog.effects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {

		// The fade runs 1.5 times as long as the scaling, so the view reaches full size slightly
		// before it is fully opaque; mDuration*3 is computed before the division.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2 ,1.5f,1.0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2 ,1.5f,1.0f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0,  1f).setDuration(mDuration*3/2)
		);
	}
}
