// Stand-in for the Chartboost ads SDK (stubs/): nothing is fetched; a cached location shows at once and
// closes, callbacks are synchronous. Not the real SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost
{
	private static final String TAG = "Chartboost";

	private static boolean s_started;
	private static ChartboostDelegate s_delegate;
	private static final Set<String> s_interstitials = new HashSet<String>();
	private static final Set<String> s_videos = new HashSet<String>();
	private static int s_reward;
	private static boolean s_showing;

	private Chartboost() {}

	// Control for tests and runs: what a completed rewarded video gives (kept across sessions).
	public static void setReward(int reward)
	{
		s_reward = reward;
	}

	// Starts a fresh session (no delegate, nothing cached); empty ids leave it stopped.
	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		s_delegate = null;
		s_interstitials.clear();
		s_videos.clear();
		s_started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
		if (s_started)
			Log.i(TAG, "startWithAppId " + appId + " " + name(activity));
		else
			Log.e(TAG, "startWithAppId refused: empty app id or signature");
	}

	public static void setLoggingLevel(CBLogging.Level level)
	{
		if (started("setLoggingLevel"))
			Log.i(TAG, "setLoggingLevel " + level);
	}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		if (started("setDelegate"))
			s_delegate = delegate;
	}

	public static void onCreate(Activity activity) { lifecycle("onCreate", activity); }
	public static void onStart(Activity activity) { lifecycle("onStart", activity); }
	public static void onResume(Activity activity) { lifecycle("onResume", activity); }
	public static void onPause(Activity activity) { lifecycle("onPause", activity); }
	public static void onStop(Activity activity) { lifecycle("onStop", activity); }
	public static void onDestroy(Activity activity) { lifecycle("onDestroy", activity); }

	// True only while an impression shows: the press would close it.
	public static boolean onBackPressed()
	{
		return s_showing;
	}

	public static void cacheInterstitial(String location)
	{
		if (!started("cacheInterstitial " + location))
			return;
		s_interstitials.add(location);
		Log.i(TAG, "cacheInterstitial " + location);
		if (s_delegate != null)
			s_delegate.didCacheInterstitial(location);
	}

	public static void showInterstitial(String location)
	{
		if (!started("showInterstitial " + location))
			return;
		ChartboostDelegate d = s_delegate;
		if (!s_interstitials.contains(location))
		{
			Log.i(TAG, "showInterstitial " + location + ": " + CBError.CBImpressionError.NO_AD_FOUND);
			if (d != null)
				d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (d != null && !d.shouldDisplayInterstitial(location))
		{
			Log.i(TAG, "showInterstitial " + location + ": declined by the delegate");
			return;
		}
		s_interstitials.remove(location);
		Log.i(TAG, "showInterstitial " + location);
		boolean was = s_showing;
		s_showing = true;
		try
		{
			if (d != null)
			{
				d.didDisplayInterstitial(location);
				d.didCloseInterstitial(location);
				d.didDismissInterstitial(location);
			}
		}
		finally
		{
			s_showing = was;
		}
	}

	public static void cacheRewardedVideo(String location)
	{
		if (!started("cacheRewardedVideo " + location))
			return;
		s_videos.add(location);
		Log.i(TAG, "cacheRewardedVideo " + location);
		if (s_delegate != null)
			s_delegate.didCacheRewardedVideo(location);
	}

	public static void showRewardedVideo(String location)
	{
		if (!started("showRewardedVideo " + location))
			return;
		ChartboostDelegate d = s_delegate;
		if (!s_videos.contains(location))
		{
			Log.i(TAG, "showRewardedVideo " + location + ": " + CBError.CBImpressionError.NO_AD_FOUND);
			if (d != null)
				d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (d != null && !d.shouldDisplayRewardedVideo(location))
		{
			Log.i(TAG, "showRewardedVideo " + location + ": declined by the delegate");
			return;
		}
		s_videos.remove(location);
		int reward = s_reward;
		Log.i(TAG, "showRewardedVideo " + location + " reward " + reward);
		boolean was = s_showing;
		s_showing = true;
		try
		{
			if (d != null)
			{
				d.willDisplayVideo(location);
				d.didDisplayRewardedVideo(location);
				d.didCompleteRewardedVideo(location, reward);
				d.didCloseRewardedVideo(location);
				d.didDismissRewardedVideo(location);
			}
		}
		finally
		{
			s_showing = was;
		}
	}

	private static void lifecycle(String call, Activity activity)
	{
		if (started(call))
			Log.i(TAG, call + " " + name(activity));
	}

	// Whether the session is started; if not, the call is logged as ignored.
	private static boolean started(String call)
	{
		if (!s_started)
			Log.w(TAG, call + " ignored: not started");
		return s_started;
	}

	private static String name(Activity activity)
	{
		return activity == null ? "null" : activity.getClass().getSimpleName();
	}
}
