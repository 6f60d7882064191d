/*
 * A compound button that inflates its own layout holding a circular progress bar and an image, and
 * passes the image, maximum and current values straight to those children.
 */
package club.zallalix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import club.zallalix.android.R;

public class SavedQueueButton extends FrameLayout
{
	final CircleProgressBar progress;
	final ImageView imageView;

	public SavedQueueButton(Context context)
	{
		this(context, null);
	}

	public SavedQueueButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SavedQueueButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = LayoutInflater.from(context);

		// With attachToRoot true the returned view is this frame, so the lookups search the
		// inflated children; both ids must exist in the layout or the setters fail on a null
		// field.
		View view = inflater.inflate(R.layout.widget_saved_queue_button, this, true);

		progress = (CircleProgressBar) view.findViewById(R.id.progress);
		imageView = (ImageView) view.findViewById(R.id.image);
	}

	public void setImageResource(int resId)
	{
		imageView.setImageResource(resId);
	}

	public void setMax(int max)
	{
		progress.setMax(max);
	}
	
	public void setCurrent(int current)
	{
		progress.setCurrent(current);
	}

}
