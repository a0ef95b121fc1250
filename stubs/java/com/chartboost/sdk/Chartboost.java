// Stand-in for the Chartboost ads SDK (stubs/): nothing is fetched; a cached location shows at once and
// closes, callbacks are synchronous. Not the real SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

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
		delegate().didCacheInterstitial(location);
	}

	public static void showInterstitial(final String location)
	{
		final ChartboostDelegate d = delegate();
		show(s_interstitials, "showInterstitial", location,
			() -> d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND),
			() -> d.shouldDisplayInterstitial(location),
			() ->
			{
				d.didDisplayInterstitial(location);
				d.didCloseInterstitial(location);
				d.didDismissInterstitial(location);
			});
	}

	public static void cacheRewardedVideo(String location)
	{
		if (!started("cacheRewardedVideo " + location))
			return;
		s_videos.add(location);
		Log.i(TAG, "cacheRewardedVideo " + location);
		delegate().didCacheRewardedVideo(location);
	}

	public static void showRewardedVideo(final String location)
	{
		final ChartboostDelegate d = delegate();
		final int reward = s_reward;
		show(s_videos, "showRewardedVideo", location,
			() -> d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND),
			() -> d.shouldDisplayRewardedVideo(location),
			() ->
			{
				d.willDisplayVideo(location);
				d.didDisplayRewardedVideo(location);
				d.didCompleteRewardedVideo(location, reward);
				d.didCloseRewardedVideo(location);
				d.didDismissRewardedVideo(location);
			});
	}

	// Not cached: the failure; cached and allowed: the impression runs, showing, and uses up the cache.
	private static void show(Set<String> cache, String call, String location, Runnable failed, BooleanSupplier shouldDisplay, Runnable impression)
	{
		if (!started(call + " " + location))
			return;
		if (!cache.contains(location))
		{
			Log.i(TAG, call + " " + location + ": " + CBError.CBImpressionError.NO_AD_FOUND);
			failed.run();
			return;
		}
		if (!shouldDisplay.getAsBoolean())
		{
			Log.i(TAG, call + " " + location + ": declined by the delegate");
			return;
		}
		cache.remove(location);
		Log.i(TAG, call + " " + location);
		boolean was = s_showing;
		s_showing = true;
		try
		{
			// The whole impression, close included, runs inside this call, so onBackPressed is
			// true only from these callbacks; the real SDK keeps the ad on screen until the user
			// closes it.
			impression.run();
		}
		finally
		{
			s_showing = was;
		}
	}

	// Without a delegate the impressions still run, with nobody told.
	private static ChartboostDelegate delegate()
	{
		return s_delegate != null ? s_delegate : new ChartboostDelegate() {};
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
