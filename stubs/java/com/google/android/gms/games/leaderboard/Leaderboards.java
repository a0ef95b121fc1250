// Stand-in for Google Play services (stubs/): the leaderboard calls the game makes, not the real library.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Leaderboards
{
	/**
	 * Play services returns PendingResult<SubmitScoreResult> here, not a Status.
	 */
	PendingResult<Status> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);
	Intent getAllLeaderboardsIntent(GoogleApiClient client);
}
