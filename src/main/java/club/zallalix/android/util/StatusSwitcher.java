/*
 * Shows one of four child views under a root (content, progress, empty or message), each looked up
 * by a fixed id, and hides the one shown before. changeStatus remembers the last view it showed,
 * so each call does one lookup and at most one hide.
 */
package club.zallalix.android.util;

import android.view.View;

import club.zallalix.android.R;

public class StatusSwitcher 
{
	public enum Status{
		CONTENT, PROGRESS, EMPTY, MESSAGE
	}
	
	/**
	 * Null until the first changeStatus, so the first switch hides nothing and the other children
	 * keep their layout visibility.
	 */
	private View currentView;
	private final View rootView;
	
	public StatusSwitcher(View parentView)
	{
		this.rootView = parentView;
	}
	
	public View getContentView()
	{
		return this.rootView.findViewById(R.id.content);
	}

	public void changeStatus(Status status) 
	{
		// Captured before the lookup; if it is the same view as the new one, it is hidden and then
		// shown again, so it ends up visible.
		View source = currentView;
		
		switch (status) {
		
		case CONTENT:
			currentView = rootView.findViewById(R.id.content);
			if(currentView == null)
				throw new NullPointerException("View is not found: @id/content");
			break;
			
		case PROGRESS:
			currentView = rootView.findViewById(R.id.progress);
			if(currentView == null)
				throw new NullPointerException("View is not found: @id/progress");
			break;

		case EMPTY:
			currentView = rootView.findViewById(R.id.empty);
			if(currentView == null)
				throw new NullPointerException("View is not found: @id/empty");
			break;

		case MESSAGE:
			currentView = rootView.findViewById(R.id.message);
			if(currentView == null)
				throw new NullPointerException("View is not found: @id/message");
			break;
		
		default:
			break;
		}
		
		switchViewWithAnimation(source, currentView);
		
	}

	private void switchViewWithAnimation(View oldView, View newView) 
	{
		if(oldView != null)
			oldView.setVisibility(View.GONE);
		
		newView.setVisibility(View.VISIBLE);
	}
	
}
