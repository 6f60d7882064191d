/*
 * A list scroll listener that reports scroll direction and reaching the list end through three
 * no-op hooks meant to be overridden, using the visible range saved on each onScroll.
 */
package club.zallalix.android.util;

import android.widget.AbsListView;

public abstract class MGOnScrollListener implements AbsListView.OnScrollListener
{
	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int totalItemCount;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// An unchanged first visible row fires neither hook.
		if(firstVisibleItem > currentFirstVisibleItem)
			onScrollDown();
		else if(firstVisibleItem < currentFirstVisibleItem)
			onScrollUp();
		
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// First 10 plus 5 visible with 15 items means the last row is showing, and a load is
		// requested only once scrolling settles to idle.
		boolean toTheEnd = (currentFirstVisibleItem + currentVisibleItemCount == totalItemCount);
		
        // Before any onScroll all counts are zero and 0 + 0 == 0, so this check keeps that state
        // from counting as the end.
        if(toTheEnd && currentVisibleItemCount > 0) 
        {
        	if(SCROLL_STATE_IDLE == scrollState)
				onDataLoadRequest();
        }
	}
	
	public void onDataLoadRequest() {}
	
	public void onScrollUp(){}
	
	public void onScrollDown(){}
}
