/*
 * Static helpers for unit conversion, string formatting, hashing, launching link intents and array
 * lookup; none of them keeps state.
 */
package club.zallalix.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Util
{
	public static int dpToPixels(Resources res, float dp)
	{
		// Returns 0 without resources; otherwise the dp value is scaled by screen density and
		// truncated, so 10 dp at density 1.5 gives 15.
		return res == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
	
	public static String firstUpperCase(String string)
	{
		// Null and empty input both return null; only the first character is upper-cased, so "abc"
		// becomes "Abc".
		if(string == null || string.equals("")) return null;
		return string.substring(0, 1).toUpperCase() + string.substring(1); 
	}

	public static <T> String join(List<T> list, String delimiter)
	{
		if(list == null || list.isEmpty())
			return "";
		
		final StringBuilder builder = new StringBuilder();
		
		// The first element goes in without a delimiter, so [a, b, c] joined with ", " gives "a,
		// b, c"; a null element throws.
		builder.append(list.get(0).toString());
		
		for(int i = 1; i < list.size(); i++)
		{
			builder.append(delimiter);
			builder.append(list.get(i).toString());
		}
		
		return builder.toString();
	}
	
	public static String sha1(String string)
	{
		final char[] table = { '0', '1','2','3','4','5',
	                '6','7','8','9','a','b','c','d','e','f' };
		
		
		try {
			MessageDigest sh = MessageDigest.getInstance("SHA1");
	        sh.update(string.getBytes());
	        
	        final byte[] messageDigest = sh.digest();
	 
	        StringBuilder hexString = new StringBuilder();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Each digest byte becomes two lowercase hex digits, high nibble first, giving a
	            // 40-character result; masking with 0x0f keeps a negative byte from producing a
	            // negative index.
	            hexString.append(table[(messageDigest[i] >> 4) & 0x0f]);
	            hexString.append(table[messageDigest[i] & 0x0f]);
	        }

	        return hexString.toString();
	        
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
        		
	}
	
	public static void site(Context context, String link)
	{
		if(context != null)
		{
			final Uri uri = Uri.parse(link);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try 
			{
				// When no app can handle the intent, the exception is swallowed and the call does
				// nothing.
				context.startActivity(intent);
			} 
			catch (ActivityNotFoundException e) {}
		}
	}
	
	public static void mail(Context context, String mail)
	{
		if(context != null)
		{
			final Uri uri = Uri.parse(mail);
			final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			try 
			{
				context.startActivity(intent);
			} 
			catch (ActivityNotFoundException e) {}
		}
	}
	
	public static boolean contains(int[] ids, int id) 
	{
		if(ids != null)
			for(int element : ids)
			{
				if(element == id) return true; 
			}
		
		return false;
	}
}
