// Stand-in for Google Play services (stubs/): result codes of the games screens, not the real library.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	/** The games screen asks the app to sign out and in again */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes()
	{
	}
}
