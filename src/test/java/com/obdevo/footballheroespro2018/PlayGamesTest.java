/*
 * Robolectric tests of RGGoogleAPIClient as reached through PROActivity: sign-in and its
 * resolution, achievements, the reset request, leaderboard scores and the hub screens. Results are
 * checked in engine calls, filtered by method with calls(), and in the PlayGames log lines that
 * name the account. An account added to AccountManager before launch lets the client connect.
 * SetNativeReference(77) supplies the argument of hub callbacks such as OnHubClose(77).
 */
package com.obdevo.footballheroespro2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Play Games sign-in, achievements, reset, leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private static final String ACCOUNT = "player@gmail.com";
	private static final long PLATFORM_NETWORK = 77;

	private static void addGoogleAccount()
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
	}

	/** Launched with a Google account on the device, so onStart connects; the engine hands its reference. */
	private static PROActivity launchSignedIn()
	{
		addGoogleAccount();
		PROActivity activity = Engine.launch().get();
		activity.GetGoogleAPIClient().SetNativeReference(PLATFORM_NETWORK);
		return activity;
	}

	private static List<String> calls(String a_strMethod)
	{
		// Matching the name followed by ( keeps other methods whose names merely start with it out
		// of the list.
		return Engine.calls().stream().filter(call -> call.startsWith(a_strMethod + "(")).collect(Collectors.toList());
	}

	private static void closeScreen(Activity a_Activity, int a_iResultCode)
	{
		// Answers the next started activity-for-result with the given code and no data, as if the
		// user had closed that screen.
		shadowOf(a_Activity).receiveResult(shadowOf(a_Activity).getNextStartedActivityForResult().intent, a_iResultCode, null);
	}

	@Test
	public void signInResolutionResultConnectsWithTheQueuedCallbacks()
	{
		PROActivity activity = Engine.launch().get();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// With no account, launch itself starts the sign-in resolution with request code 9001.
		assertEquals(9001, signIn.requestCode);
		assertNull(client.GetPlayerID());

		// This connect is requested while the resolution is pending. Its callbacks 5 and 6 are
		// held until the account exists and the resolution returns OK.
		client.ConnectWithCallback(true, 5, 6);
		Engine.idle();
		addGoogleAccount();
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		Engine.idle();

		assertEquals(Arrays.asList("OnConnectResult(true, 5, 6, Connected)"), calls("OnConnectResult"));
		assertTrue(client.GetPlayerID().matches("\\d+"));
		// The alias is the account name before the @.
		assertEquals("player", client.GetPlayerAlias());

		// Once connected, a connect request is answered at once with its own callbacks
		client.ConnectWithCallback(true, 7, 8);
		assertEquals("OnConnectResult(true, 7, 8, Connected)", calls("OnConnectResult").get(1));
	}

	@Test
	public void signInFailsAtOnceWithoutLoginAndAfterACancelledResolution()
	{
		PROActivity activity = Engine.launch().get();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		// Discards the resolution started by launch, so the next check sees only what
		// ConnectWithCallback starts.
		shadowOf(activity).getNextStartedActivityForResult();

		// With false, no resolution screen opens and the failure arrives with SIGN_IN_REQUIRED.
		client.ConnectWithCallback(false, 7, 8);
		Engine.idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(calls("OnConnectResult").get(0).startsWith("OnConnectResult(false, 7, 8, ConnectionResult{statusCode=SIGN_IN_REQUIRED"));

		client.ConnectWithCallback(true, 3, 4);
		Engine.idle();
		// Cancelling the resolution shows the signin_failure alert and reports the same text to
		// the engine.
		closeScreen(activity, Activity.RESULT_CANCELED);
		String strFailure = activity.getString(R.string.signin_failure);
		assertEquals(strFailure, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("OnConnectResult(false, 3, 4, " + strFailure + ")", calls("OnConnectResult").get(1));
		assertNull(client.GetPlayerAlias());
	}

	@Test
	public void achievementUnlockedByEnumPositionAndHubReconnectRequiredReachesTheEngine()
	{
		PROActivity activity = launchSignedIn();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		// 3 is a position in eAchievementID, here the one mapped to achievement_touchdown. A
		// position equal to the count of values is refused with false.
		assertTrue(client.UnlockAchievement(3));
		Engine.idle();
		assertTrue(Engine.messages("PlayGames").contains("unlock " + activity.getString(R.string.achievement_touchdown) + " for " + ACCOUNT));

		client.ShowAchievement();
		IntentForResult hub = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RGGoogleAPIClient.CODE_HUB_ACTIVITY, hub.requestCode);
		assertEquals("achievements", hub.intent.getData().getAuthority());
		// RESULT_RECONNECT_REQUIRED produces OnReconnectRequired before OnHubClose.
		shadowOf(activity).receiveResult(hub.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		List<String> calls = Engine.calls();
		assertEquals(Arrays.asList("OnReconnectRequired(77)", "OnHubClose(77)"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void hubCloseOnlyNotifiesAndReconnectRequiredSignsOutUntilTheEngineConnects()
	{
		PROActivity activity = launchSignedIn();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		assertFalse(client.UnlockAchievement(RGGoogleAPIClient.eAchievementID.values().length));

		client.ShowAchievement();
		closeScreen(activity, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("OnHubClose(77)"), calls("OnHubClose"));
		assertTrue(calls("OnReconnectRequired").isEmpty());

		client.ShowAchievement();
		closeScreen(activity, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		// After reconnect-required the client is signed out. Unlocks return false and
		// ShowAchievement opens nothing until ConnectWithCallback succeeds again.
		assertFalse(client.UnlockAchievement(0));
		client.ShowAchievement();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		client.ConnectWithCallback(true, 9, 10);
		Engine.idle();
		assertTrue(client.isConnected());
		assertTrue(calls("OnConnectResult").contains("OnConnectResult(true, 9, 10, Connected)"));
	}

	@Test
	public void resetPostsTheTokenToTheEndpointThenOpensAchievements() throws Exception
	{
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/reset", exchange ->
		{
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
			// A 204 status with length -1 sends no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		// The reset request goes to the URL in this system property. The test points it at a local
		// server on a free port, and the finally block clears it again.
		System.setProperty("achievements.reset.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/reset");
		try
		{
			// The task's background work runs in place, so its result is posted before idle() ends
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			PROActivity activity = launchSignedIn();
			assertTrue(activity.GetGoogleAPIClient().ResetAllAchievements());
			Engine.idle();

			String request = requests.poll(10, TimeUnit.SECONDS);
			// A POST with the access token in the query string, 36 characters of hex digits and
			// dashes.
			assertTrue(request, request.matches("POST access_token=[0-9a-f-]{36}"));
			assertEquals("achievements", shadowOf(activity).getNextStartedActivityForResult().intent.getData().getAuthority());
		}
		finally
		{
			System.clearProperty("achievements.reset.url");
			server.stop(0);
		}
	}

	@Test
	public void scoresGoToTheirLeaderboardsWithOneResultAndLeaderboardsOpen()
	{
		PROActivity activity = launchSignedIn();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		// The second array picks each score's leaderboard by position. 0 is team value, where 25
		// is submitted as 25000000; 1 is team wins. The report gives one OnResult, carrying the
		// last submission's message.
		assertTrue(client.ReportScores(new int[] { 25, 7 }, new int[] { 0, 1 }, 21, 22));
		Engine.idle();

		String strWins = activity.getString(R.string.leaderboard_team_wins);
		List<String> submits = Engine.messages("PlayGames");
		assertTrue(submits.contains("submit score 25000000 to " + activity.getString(R.string.leaderboard_team_value) + " for " + ACCOUNT));
		assertTrue(submits.contains("submit score 7 to " + strWins + " for " + ACCOUNT));
		assertEquals(Arrays.asList("OnResult(true, 21, 22, Submitted score 7 to " + strWins + " for " + ACCOUNT + ")"), calls("OnResult"));

		// An empty report gets no answer and leaves the next report its own callbacks
		assertTrue(client.ReportScores(new int[0], new int[0], 305, 306));
		assertTrue(client.ReportScores(new int[] { 11 }, new int[] { 1 }, 307, 308));
		Engine.idle();
		assertEquals("OnResult(true, 307, 308, Submitted score 11 to " + strWins + " for " + ACCOUNT + ")", calls("OnResult").get(1));
		// Two results in all: the empty report added none.
		assertEquals(2, calls("OnResult").size());

		// A report made before the previous one's results arrive keeps its own count
		assertTrue(client.ReportScores(new int[] { 1, 2 }, new int[] { 1, 1 }, 309, 310));
		assertTrue(client.ReportScores(new int[] { 3 }, new int[] { 1 }, 311, 312));
		Engine.idle();
		assertEquals(Arrays.asList("OnResult(true, 309, 310, Submitted score 2 to " + strWins + " for " + ACCOUNT + ")",
				"OnResult(true, 311, 312, Submitted score 3 to " + strWins + " for " + ACCOUNT + ")"), calls("OnResult").subList(2, calls("OnResult").size()));

		client.ShowLeaderboards();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RGGoogleAPIClient.CODE_HUB_ACTIVITY, screen.requestCode);
		assertEquals("leaderboards", screen.intent.getData().getAuthority());
	}

	@Test
	public void aReportFailsOnceOnItsFirstFailingScore()
	{
		PROActivity activity = launchSignedIn();
		RGGoogleAPIClient client = activity.GetGoogleAPIClient();
		// Disconnecting before the main looper runs makes both submissions fail. The report
		// answers once, with the first failing score: 3 to leaderboard_highest_score at position
		// 2.
		assertTrue(client.ReportScores(new int[] { 3, 4 }, new int[] { 2, 3 }, 31, 32));
		client.Disconnect();
		Engine.idle();

		String strFirst = "score 3 to " + activity.getString(R.string.leaderboard_highest_score);
		assertEquals(Arrays.asList("OnResult(false, 31, 32, Not connected: " + strFirst + " not submitted)"), calls("OnResult"));
	}
}
