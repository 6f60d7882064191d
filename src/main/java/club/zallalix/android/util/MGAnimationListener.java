package club.zallalix.android.util;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so users override only what they need.
 */
public class MGAnimationListener implements Animation.AnimationListener
{
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
