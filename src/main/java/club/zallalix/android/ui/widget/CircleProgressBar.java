package club.zallalix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import club.zallalix.android.util.Util;

/**
 * Shows current of max as a ring arc drawn clockwise from the top over a faint full-circle track.
 */
public class CircleProgressBar extends View
{
	private static final int COLOR = 0xFF2196F3;
	/**
	 * Alpha of the track, out of 255.
	 */
	private static final int TRACK_ALPHA = 50;
	private static final float STROKE_WIDTH_DP = 3;

	private final Paint trackPaint;
	private final Paint progressPaint;
	private final RectF bounds = new RectF();

	private int max = 100;
	private int current;

	public CircleProgressBar(Context context)
	{
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		float strokeWidth = Util.dpToPixels(getResources(), STROKE_WIDTH_DP);

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(COLOR);
		trackPaint.setAlpha(TRACK_ALPHA);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(COLOR);
	}

	public void setMax(int max)
	{
		this.max = max;
		invalidate();
	}

	public void setCurrent(int current)
	{
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The ring fits the smaller side inside the padding, centred, with the stroke kept inside.
		float half = progressPaint.getStrokeWidth() / 2;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2 - half;
		if(radius <= 0) return;

		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawArc(bounds, 0, 360, false, trackPaint);

		// A max of 0 or less draws no arc. Current is clamped to 0..max, so more than max is a
		// full ring.
		if(max > 0)
		{
			int value = Math.max(0, Math.min(current, max));
			float sweep = 360f * value / max;
			if(sweep > 0) canvas.drawArc(bounds, -90, sweep, false, progressPaint);
		}
	}
}
