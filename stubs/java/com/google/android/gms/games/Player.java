// Stand-in for Google Play services (stubs/): a player as the game sees it, not the real library.
package com.google.android.gms.games;

public interface Player
{
	String getDisplayName();
}
