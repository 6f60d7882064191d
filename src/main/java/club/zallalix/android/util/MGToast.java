/*
 * Builds and shows a toast with a custom layout, using either text or a string resource id. The
 * fields are fixed at construction. show() posts the work to a main-looper handler, so it can be
 * called from any thread, while the inflation and display happen on the main thread.
 */
package club.zallalix.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import club.zallalix.android.R;

public class MGToast 
{
	private final Context context;
	private final CharSequence text;
	private final int duration;
	/**
	 * Zero means no resource was given, and show() then uses the text field instead.
	 */
	private final int id_text;
	
	public MGToast(Context context, CharSequence text, int duration)
	{
		this.context = context;
		this.text = text;
		this.duration = duration;
		this.id_text = 0;
	}

	public MGToast(Context context, int id_text, int duration)
	{
		this.context = context;
		this.text = "";
		this.duration = duration;
		this.id_text = id_text;
	}

	public static MGToast makeText(Context context, CharSequence text, int duration)
	{
		 return new MGToast(context, text, duration);
	}
	
	public static MGToast makeText(Context context, int id_text, int duration)
	{
		 return new MGToast(context, id_text, duration);
	}
	
	public void show()
	{
		final Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable() {
		     @SuppressLint("InflateParams") 
			@Override  
		     public void run() {  		     
		    	 Toast toast = new Toast(context);
		    	 LayoutInflater inflater = LayoutInflater.from(context);		    	 
					 // Inflated without a parent because the toast takes the view through setView;
					 // the layout must contain a TextView with android.R.id.message.
					 View layout = inflater.inflate(R.layout.view_transient_notification, null);					 
				if(id_text == 0)
				{
					TextView tv = (TextView)layout.findViewById(android.R.id.message);
					tv.setText(text);
				}
				else 
				{
					TextView tv = (TextView)layout.findViewById(android.R.id.message);
					tv.setText(id_text);
				}
				toast.setDuration(duration);
				toast.setView(layout);
				toast.show();			
		     }		     
		});	
	}
	
}
