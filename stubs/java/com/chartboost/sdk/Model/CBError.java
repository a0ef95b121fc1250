// Stand-in for the Chartboost ads SDK (stubs/): the error kinds the delegate receives; not the real SDK.
package com.chartboost.sdk.Model;

public final class CBError
{
	private CBError() {}

	// Why an impression failed: the stand-in only reports a location that was not cached.
	public enum CBImpressionError
	{
		NO_AD_FOUND
	}

	// Why a click was not recorded: the stand-in never fails a click, so there are none.
	public enum CBClickError
	{
	}
}
