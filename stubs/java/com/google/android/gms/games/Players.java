// Stand-in for Google Play services (stubs/): the signed-in player's lookups, not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players
{
	String getCurrentPlayerId(GoogleApiClient client);
	Player getCurrentPlayer(GoogleApiClient client);
}
