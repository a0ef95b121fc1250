// Stand-in for Google Play services (stubs/): an outcome delivered later, not the real library.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result>
{
	/** The outcome reaches the callback on the main looper */
	void setResultCallback(ResultCallback<? super R> callback);
}
