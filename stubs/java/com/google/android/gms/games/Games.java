// Stand-in for Google Play services (stubs/): game services answered on the device from the connected
// account (unlocks kept in SharedPreferences "gms.games", logged with tag PlayGames), not the real library.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class Games
{
	private static final String TAG = "PlayGames";

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new Achievements()
	{
		@Override
		public void unlock(GoogleApiClient client, String id)
		{
			String account = getCurrentAccountName(client);
			if (account == null)
			{
				Log.i(TAG, "unlock " + id + " refused: not connected");
				return;
			}
			// Unlocks are kept per account
			SharedPreferences prefs = client.getContext().getSharedPreferences("gms.games", Context.MODE_PRIVATE);
			// Unlocks stay in this app's SharedPreferences on the device, keyed per account,
			// unlike the real library, which records them with the Play Games service.
			Set<String> unlocked = new HashSet<>(prefs.getStringSet("achievements:" + account, new HashSet<>()));
			boolean bNew = unlocked.add(id);
			prefs.edit().putStringSet("achievements:" + account, unlocked).apply();
			Log.i(TAG, "unlock " + id + " for " + account + (bNew ? "" : " (already unlocked)"));
		}

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return screenIntent(client, "achievements");
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards()
	{
		@Override
		public PendingResult<Status> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
		{
			String account = getCurrentAccountName(client);
			String text = "score " + score + " to " + leaderboardId;
			Status status = account != null
				? new Status(0, "Submitted " + text + " for " + account)
				: new Status(ConnectionResult.SIGN_IN_REQUIRED, "Not connected: " + text + " not submitted");
			Log.i(TAG, "submit " + text + (account != null ? " for " + account : " refused: not connected"));
			Handler main = new Handler(Looper.getMainLooper());
			return callback -> main.post(() -> callback.onResult(status));
		}

		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			return screenIntent(client, "leaderboards");
		}
	};

	public static final Players Players = new Players()
	{
		@Override
		public String getCurrentPlayerId(GoogleApiClient client)
		{
			String account = getCurrentAccountName(client);
			if (account == null)
				return null;
			// Stable per account: digits from a name-based UUID
			UUID uuid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8));
			return Long.toUnsignedString(uuid.getMostSignificantBits());
		}

		@Override
		public Player getCurrentPlayer(GoogleApiClient client)
		{
			String account = getCurrentAccountName(client);
			if (account == null)
				return null;
			int at = account.indexOf('@');
			String name = at >= 0 ? account.substring(0, at) : account;
			return () -> name;
		}
	};

	private Games()
	{
	}

	/** The connected account's name, null when the client is not connected to Games */
	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.hasConnectedApi(API) ? client.getAccountName() : null;
	}

	// A plain view intent for one of the games screens of this app
	private static Intent screenIntent(GoogleApiClient client, String screen)
	{
		Uri uri = new Uri.Builder().scheme("playgames").authority(screen)
			.appendQueryParameter("package", client.getContext().getPackageName()).build();
		return new Intent(Intent.ACTION_VIEW, uri);
	}
}
