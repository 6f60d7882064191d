package club.zallalix.android.util;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends analytics events. The agent's result status is ignored.
 */
public class FlurryHelper
{
	public static void logEvent(String name)
	{
		FlurryAgent.logEvent(name);
	}

	public static void logEvent(String name, Map<String, String> params)
	{
		FlurryAgent.logEvent(name, params);
	}
}
