// Stand-in for Google Play services (stubs/): the achievements calls the game makes, not the real library.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements
{
	void unlock(GoogleApiClient client, String id);
	Intent getAchievementsIntent(GoogleApiClient client);
}
