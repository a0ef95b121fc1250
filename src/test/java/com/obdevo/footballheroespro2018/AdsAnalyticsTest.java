/*
 * Robolectric tests that drive PROActivity's Chartboost and analytics methods directly, as the
 * engine would. Effects are read back through Engine's log readers: the calls that reached the
 * engine, and the messages logged under the Chartboost, PROActivity and GameAnalytics tags. Each
 * test launches a fresh activity, and the Chartboost reward is put back to 0 after every test so a
 * value such as 25 cannot carry over.
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest
{
	@After
	public void resetReward()
	{
		Chartboost.setReward(0);
	}

	@Test
	public void cachedRewardedVideoPlaysAndItsRewardReachesTheEngine()
	{
		PROActivity activity = Engine.launch().get();
		Chartboost.setReward(25);

		activity.CacheChartboostRewardedVideo();
		activity.PlayChartboostRewardedVideo();
		List<String> calls = Engine.calls();
		// Only the last three calls are compared, so calls made during launch do not matter. Their
		// order shows caching, showing and completion arriving in sequence, with the reward of 25
		// passed through.
		assertEquals(Arrays.asList("OnChartboostCachedRewardedVideo()", "OnChartboostWillShowRewardedVideo()", "OnChartboostCompletedRewardedVideo(25)"),
			calls.subList(calls.size() - 3, calls.size()));
	}

	@Test
	public void uncachedRewardedVideoFailsAndInterstitialsCacheAndShow()
	{
		PROActivity activity = Engine.launch().get();

		// Playing with nothing cached must report NO_AD_FOUND to the engine instead of showing
		// anything.
		activity.PlayChartboostRewardedVideo();
		assertTrue(Engine.calls().contains("OnChartboostFailedRewardedVideoLoad(NO_AD_FOUND)"));

		activity.CacheChartboostInterstitial();
		activity.ShowChartboostInterstitial();
		assertTrue(Engine.messages("Chartboost").contains("showInterstitial Default"));
		assertTrue(Engine.messages("PROActivity").contains("DID DISPLAY INTERSTITIAL: Default"));
	}

	@Test
	public void backReachesAndroidOnlyWhenNoAdShowsAndTheLifecycleReachesTheSdk()
	{
		ActivityController<PROActivity> controller = Engine.launch();
		final PROActivity activity = controller.get();
		Chartboost.setDelegate(new ChartboostDelegate()
		{
			@Override
			public void didDisplayInterstitial(String location)
			{
				// A back press while the interstitial is on screen must go to the engine as
				// BackButtonPressed and leave the activity running. Only the second press, with no
				// ad showing, finishes it.
				activity.onBackPressed();
			}
		});
		activity.CacheChartboostInterstitial();
		activity.ShowChartboostInterstitial();
		assertTrue(Engine.calls().contains("BackButtonPressed()"));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		controller.pause().stop().destroy();
		assertTrue(Engine.messages("Chartboost").containsAll(Arrays.asList("onCreate PROActivity", "onStart PROActivity", "onResume PROActivity", "onPause PROActivity", "onStop PROActivity", "onDestroy PROActivity")));
	}

	@Test
	public void analyticsEventsAreAcceptedOnlyAfterInitAndForConfiguredItemTypes()
	{
		PROActivity activity = Engine.launch().get();
		// Logged before InitGameAnalytics, so it is refused as not initialized.
		activity.LogEvent("early");

		activity.InitGameAnalytics("1.2", "user1", new String[] { "shop", "match" });
		activity.AddAnalyticsGems(5, "shop", "pack");
		activity.SubtractAnalyticsGems(3, "match", "entry");
		activity.AddAnalyticsCoins(7, "shop", "pack");
		activity.SubtractAnalyticsCoins(2, "match", "entry");
		// league is not among the item types given to InitGameAnalytics, so this one is refused.
		// Note that gems are logged under the bucks currency.
		activity.AddAnalyticsCoins(1, "league", "prize");
		activity.AddButtonClick("play");
		activity.LogEvent("win");
		activity.LogEventWithValue("score", 2.5f);

		String context = " build=1.2 user=user1";
		assertEquals(Arrays.asList("design refused: not initialized", "initialized" + context,
			"resource Source bucks 5.0 shop pack" + context, "resource Sink bucks 3.0 match entry" + context,
			"resource Source coins 7.0 shop pack" + context, "resource Sink coins 2.0 match entry" + context,
			"resource refused: item type league not configured",
			"design play" + context, "design win" + context, "design score 2.5" + context),
			Engine.messages("GameAnalytics"));
	}
}
