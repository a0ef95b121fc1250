// Stand-in for the Chartboost ads SDK (stubs/): the logging levels the game names; not the real SDK.
package com.chartboost.sdk.Libraries;

public final class CBLogging
{
	private CBLogging() {}

	public enum Level
	{
		ALL
	}
}
