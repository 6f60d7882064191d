/*
 * A frame layout that slides into view on request and hides itself after a delay. show() plays the
 * entrance animation only when the view is GONE, then reschedules the shared runnable on a
 * main-looper handler. When the runnable fires, it plays the exit animation and sets GONE once
 * that ends. Both animation resources are read at each transition, so setAnimation affects the
 * next one.
 */
package club.zallalix.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import club.zallalix.android.R;
import club.zallalix.android.util.MGAnimationListener;

public class MessageView extends FrameLayout 
{
	private int animationInResource = R.anim.abc_slide_in_top;
	private int animationOutResource = R.anim.abc_slide_out_top;
	
	private final Handler handler;
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() 
		{
			// Skips the exit when the view is no longer visible, for example if it was hidden
			// elsewhere before the delay ran out.
			if(getVisibility() == View.VISIBLE)
			{
				Animation out = AnimationUtils.loadAnimation(getContext(), animationOutResource);
				out.setAnimationListener(new MGAnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) 
					{
						super.onAnimationEnd(animation);
						
						setVisibility(View.GONE);
					}
					
				});
				startAnimation(out);
			}
		}
	};

	public MessageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	
		// Starts hidden, so the first show() plays the slide-in.
		setVisibility(View.GONE);
		
		handler = new Handler(Looper.getMainLooper());
	}
	
	public MessageView(Context context)
	{
		this(context, null);
	}
	
	public MessageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/**
	 * Slides in only from GONE. A call while the view is visible only restarts the countdown, so
	 * the view hides timeInMillis after the latest call.
	 */
	public void show(int timeInMillis)
	{
		if(getVisibility() == View.GONE)
		{
			Animation in = AnimationUtils.loadAnimation(getContext(), animationInResource);
			setVisibility(View.VISIBLE); 
			startAnimation(in);
		}
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, timeInMillis);
	}
	
	public void setAnimation(int animationInResource, int animationOutResource)
	{
		this.animationInResource = animationInResource;
		this.animationOutResource = animationOutResource;
	}

}
