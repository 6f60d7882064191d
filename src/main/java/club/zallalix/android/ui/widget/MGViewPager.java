/*
 * A ViewPager whose touch interception never lets an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException from the base class escape; if either is thrown, the event is
 * reported as not intercepted.
 */
package club.zallalix.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MGViewPager extends ViewPager 
{
	public MGViewPager(Context context)
	{
		this(context, null);
	}
	
	public MGViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		boolean result = false;
		try 
		{
			result = super.onInterceptTouchEvent(ev);
		} 
		catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) 
		{
			// Swallow the exception and do not intercept the event
		}
		return result;
	}

}
